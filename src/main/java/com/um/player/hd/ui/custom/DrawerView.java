package com.um.player.hd.ui.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import com.um.player.hd.R;

/**
 * 抽屉效果<br>
 * 
 */
public class DrawerView extends LinearLayout {
	/**
	 * TOP
	 */
	public static final int TOP = 0;
	/**
	 * bottom
	 */
	public static final int BOTTOM = 1;
	/**
	 * left
	 */
	public static final int LEFT = 2;
	/**
	 * right
	 */
	public static final int RIGHT = 3;

	/**
	 * The width of the content .
	 */
	private int mContentWidth;

	/**
	 * The height of the content .
	 */
	private int mContentHeight;

	/**
	 * The time to open or close the sliding panel. The default value is 500 ms.
	 */
	private int mDuration;

	/**
	 * The orientation of this sliding panel, VERTICAL or HORIZONTAL.
	 */
	private int mOrientation;
	/**
	 * The position of the panel: TOP, BOTTOM, LEFT or RIGHT.
	 */
	private int mPosition;
	/**
	 * When true, a fling animates linearly and its duration comes from the fling speed, not
	 * mDuration.
	 */
	private boolean mLinearFlying;
	/**
	 * True if the panel is closing.
	 */
	private boolean mIsShrinking;

	/**
	 * Listener which will be notified when the sliding panel is opened or
	 * closed.
	 */
	private OnDrawerListener drawerListener;

	/**
	 * The main handle on the panel.
	 */
	private View mHandle;

	private View mHandleSwitch;
	/**
	 * The main content on the panel.
	 */
	private View mContent;

	private Drawable mOpenedHandle;
	private Drawable mClosedHandle;

	private float mTrackX;
	private float mTrackY;
	private float mVelocity;

	private GestureDetector mGestureDetector;
	private PanelOnGestureListener mGestureListener;

	private Interpolator mInterpolator;

	/**
	 * READY goes to ABOUT_TO_ANIMATE on touch down or setOpen, then TRACKING on scroll or FLYING
	 * on fling, then ANIMATING when the animation starts, and back to READY at its end.
	 */
	private State mState;

	private enum State {
		ABOUT_TO_ANIMATE, ANIMATING, READY, TRACKING, FLYING
	}

	/**
	 * A listener to listen for sliding panel events
	 */
	public interface OnDrawerListener {
		/**
		 * Called when the sliding panel is opened.
		 * 
		 * @param panel
		 *            The sliding panel.
		 */
		void onDrawerOpened(DrawerView panel);

		/**
		 * Called when the sliding panel is closed.
		 * 
		 * @param panel
		 *            The sliding panel.
		 */
		void onDrawerClosed(DrawerView panel);
	}

	class PanelOnGestureListener implements GestureDetector.OnGestureListener {
		float scrollX;
		float scrollY;

		/**
		 * Called on the first event after a down, which comes after onDown zeroed the offsets, so
		 * dragging a closed panel starts from its closed offset.
		 */
		public void setScroll(int initScrollX, int initScrollY) {
			this.scrollX = initScrollX;
			this.scrollY = initScrollY;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			scrollX = scrollY = 0;

			// A gesture starts only from READY; in any other state the down is not consumed.
			if (mState == State.READY) {
				mState = State.ABOUT_TO_ANIMATE;
				// Open or closed is decided at touch down from content visibility. Closed content
				// is made visible so it can be drawn while dragged.
				mIsShrinking = (mContent.getVisibility() == View.VISIBLE);
				if (!mIsShrinking) {
					mContent.setVisibility(View.VISIBLE);
				}
				return true;
			}

			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			mState = State.FLYING;

			// Only the component along the panel's axis counts.
			mVelocity = (mOrientation == VERTICAL) ? velocityY : velocityX;

			post(startAnimation);

			return true;
		}

		public void onLongPress(MotionEvent e) {
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			mState = State.TRACKING;
			float tmpX = 0;
			float tmpY = 0;

			if (mOrientation == VERTICAL) {
				scrollY -= distanceY;
				if (mPosition == TOP) {
					// TOP content moves between -height (closed) and 0 (open); BOTTOM moves
					// between 0 and height. Example with height 200: a BOTTOM scroll of 250 clamps
					// to 200.
					tmpY = ensureRange(scrollY, -mContentHeight, 0);
				} else {
					tmpY = ensureRange(scrollY, 0, mContentHeight);
				}
			} else {
				scrollX -= distanceX;

				if (mPosition == LEFT) {
					tmpX = ensureRange(scrollX, -mContentWidth, 0);
				} else {
					tmpX = ensureRange(scrollX, 0, mContentWidth);
				}
			}

			// Redraws only when the clamped offset actually changes.
			if (tmpX != mTrackX || tmpY != mTrackY) {
				mTrackX = tmpX;
				mTrackY = tmpY;
				invalidate();
			}

			return true;
		}

		public void onShowPress(MotionEvent e) {
		}

		public boolean onSingleTapUp(MotionEvent e) {
			post(startAnimation);

			return true;
		}
	}

	/**
	 * Constructor.
	 * 
	 * @param context
	 * @param attrs
	 */
	public DrawerView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// obtain a typed array of attributes that are defined to this view
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.DrawerView);

		// retrieve the attributes: duration, position, linear flying, opened handle, closed handle
		mDuration = a.getInteger(R.styleable.DrawerView_animationDuration, 500);
		// Indices 0 to 4 follow the order of the DrawerView styleable. Defaults are 500 ms and
		// BOTTOM.
		mPosition = a.getInteger(1, BOTTOM);
		mLinearFlying = a.getBoolean(R.styleable.DrawerView_linearFlying, false);
		mOpenedHandle = a.getDrawable(3);
		mClosedHandle = a.getDrawable(4);
		a.recycle();

		// TOP and BOTTOM are vertical; every other value is horizontal.
		mOrientation = (mPosition == TOP || mPosition == BOTTOM) ? VERTICAL : HORIZONTAL;
		setOrientation(mOrientation);

		mState = State.READY;

		mGestureListener = new PanelOnGestureListener();
		mGestureDetector = new GestureDetector(mGestureListener);
		// Long press is off, so holding the handle does not interrupt a scroll.
		mGestureDetector.setIsLongpressEnabled(false);
	}

	/**
	 * Sets the listener that receives a notification when the panel becomes
	 * open/close.
	 * 
	 * @param onDrawerListener
	 *            The listener to be notified when the panel is opened/closed.
	 */
	public void setOnPanelListener(OnDrawerListener onDrawerListener) {
		this.drawerListener = onDrawerListener;
	}

	public View getHandle() {
		return mHandle;
	}

	public View getContent() {
		return mContent;
	}

	/**
	 * Sets the acceleration curve for panel's animation.
	 * 
	 * @param i
	 *            The interpolator which defines the acceleration curve
	 */
	public void setInterpolator(Interpolator i) {
		mInterpolator = i;
	}

	/**
	 * Set the opened state of panel.
	 * 
	 * @param open
	 *            True if you want to open the panel.
	 * @param animate
	 *            True if you want to animate to the state.
	 */
	public void setOpen(boolean open, boolean animate) {
		// Acts only when the requested state differs from the current one. Without animation, the
		// listener is notified before this returns.
		if (isOpen() ^ open) {
			mIsShrinking = !open;
			if (animate) {
				mState = State.ABOUT_TO_ANIMATE;
				if (!mIsShrinking) {
					mContent.setVisibility(View.VISIBLE);
				}
				post(startAnimation);
			} else {
				mContent.setVisibility(open ? View.VISIBLE : View.GONE);
				postProcess();
			}
		}
	}

	/**
	 * Returns the opened status for panel.
	 * 
	 * @return True if the panel is opened.
	 */
	public boolean isOpen() {
		// Openness is content visibility alone, so this stays true until a closing animation ends.
		return mContent.getVisibility() == View.VISIBLE;
	}


	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		mHandle = findViewById(R.id.drawerHandle);
		if (mHandle == null) {
			throw new RuntimeException("Your Panel must have a View whose id attribute is 'R.id.drawerHandle'");
		}

		mHandleSwitch = findViewById(R.id.drawerHandleSwitch);
		if (mHandleSwitch == null) {
			throw new RuntimeException("Your Panel must have a View whose id attribute is 'R.id.drawerHandleSwitch'");
		}
		mHandleSwitch.setOnTouchListener(touchListener);

		mContent = findViewById(R.id.drawerContent);
		if (mContent == null) {
			throw new RuntimeException("Your Panel must have a View whose id attribute is 'R.id.drawerContent'");
		}

		// re-add the children in the order required by the position
		removeView(mHandle);
		removeView(mContent);
		if (mPosition == TOP || mPosition == LEFT) {
			addView(mContent);
			addView(mHandle);
		} else {
			addView(mHandle);
			addView(mContent);
		}

		if (mClosedHandle != null) {
			mHandleSwitch.setBackgroundDrawable(mClosedHandle);
		}
		// The panel always starts closed.
		mContent.setVisibility(View.GONE);
	}

	OnTouchListener touchListener = new OnTouchListener() {
		int initX;
		int initY;
		boolean setInitialPosition;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int action = event.getAction();
			if (action == MotionEvent.ACTION_DOWN) {
				// For closed content this is a sign per side. The first later event scales it by
				// the content size, seeds the listener, and negates it to offset every later
				// event. Example: RIGHT and closed with width 300 gives setScroll(300, 0), then x
				// shifted by -300.
				initX = initY = 0;
				if (mContent.getVisibility() == View.GONE) {
					if (mOrientation == VERTICAL) {
						initY = (mPosition == TOP) ? -1 : 1;
					} else {
						initX = (mPosition == LEFT) ? -1 : 1;
					}
				}
				setInitialPosition = true;
			} else {
				if (setInitialPosition) {
					initX *= mContentWidth;
					initY *= mContentHeight;
					mGestureListener.setScroll(initX, initY);
					setInitialPosition = false;
					initX = -initX;
					initY = -initY;
				}
				event.offsetLocation(initX, initY);
			}
			// An ACTION_UP the detector does not consume, such as the end of a slow drag, still
			// settles the panel, as does an ACTION_CANCEL when a parent takes the gesture.
			if (!mGestureDetector.onTouchEvent(event)) {
				if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
					post(startAnimation);
				}
			}
			// Returns false so the view's own touch handling still runs.
			return false;
		}
	};

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

		mContentWidth = mContent.getWidth();
		mContentHeight = mContent.getHeight();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Before the animation starts, newly shown content is drawn at its closed offset so it
		// does not flash open for a frame.
		if (mState == State.ABOUT_TO_ANIMATE && !mIsShrinking) {
			int dX = mOrientation == VERTICAL ? mContentHeight : mContentWidth;
			if (mPosition == LEFT || mPosition == TOP)
				dX = -dX;
			if (mOrientation == VERTICAL)
				canvas.translate(0, dX);
			else
				canvas.translate(dX, 0);
		}

		if (mState == State.TRACKING || mState == State.FLYING) {
			canvas.translate(mTrackX, mTrackY);
		}

		super.dispatchDraw(canvas);
	}

	private float ensureRange(float v, int min, int max) {
		return Math.min(Math.max(v, min), max);
	}

	private void postProcess() {

		// The handle drawable is updated to the final state before the listener is told.
		if (mIsShrinking) {
			if (mClosedHandle != null) {
				mHandleSwitch.setBackgroundDrawable(mClosedHandle);
			}
		} else if (mOpenedHandle != null) {
			mHandleSwitch.setBackgroundDrawable(mOpenedHandle);
		}

		if (drawerListener != null) {
			if (mIsShrinking) {
				drawerListener.onDrawerClosed(this);
			} else {
				drawerListener.onDrawerOpened(this);
			}
		}
	}

	Runnable startAnimation = new Runnable() {
		@Override
		public void run() {
			int fX = 0;
			int fY = 0;
			int tX = 0;
			int tY = 0;

			if (mState == State.FLYING) {
				// On a fling, positive velocity opens a TOP or LEFT panel and closes a BOTTOM or
				// RIGHT one.
				mIsShrinking = (mPosition == TOP || mPosition == LEFT) ^ (mVelocity > 0);
			}
			int duration = 0;
			if (mOrientation == VERTICAL) {
				int height = mContentHeight;
				if (!mIsShrinking) {
					if (mPosition == TOP) {
						fY = -height;
					} else {
						fY = height;
					}
				} else {
					if (mPosition == TOP) {
						tY = -height;
					} else {
						tY = height;
					}
				}

				if (mState == State.TRACKING) {
					// A released drag goes to the nearer end and reverses if that is its start.
					// Example, BOTTOM opening with height 200: fY=200, tY=0, track 150 is nearer
					// 200, so it closes.
					if (Math.abs(mTrackY - fY) < Math.abs(mTrackY - tY)) {
						mIsShrinking = !mIsShrinking;
						tY = fY;
					}
					fY = (int) mTrackY;
				} else if (mState == State.FLYING) {
					fY = (int) mTrackY;
				}

				if (mState == State.FLYING && mLinearFlying) {
					// Time is distance over velocity, at least 20 ms. Example: 200 px at 1000 px/s
					// gives 200 ms.
					duration = Math.max(
							(int) (1000 * Math.abs((tY - fY) / mVelocity)), 20);
				} else {
					// Scaled by the remaining distance. Example: mDuration 500, height 200,
					// distance 50 gives 125 ms. Zero distance gives 0 and finishes at once.
					duration = (mDuration * Math.abs(tY - fY) / mContentHeight);
				}

			} else {
				int width = mContentWidth;
				if (!mIsShrinking) {
					if (mPosition == LEFT) {
						fX = -width;
					} else {
						fX = width;
					}
				} else {
					if (mPosition == LEFT) {
						tX = -width;
					} else {
						tX = width;
					}
				}
				if (mState == State.TRACKING) {
					if (Math.abs(mTrackX - fX) < Math.abs(mTrackX - tX)) {
						mIsShrinking = !mIsShrinking;
						tX = fX;
					}
					fX = (int) mTrackX;
				} else if (mState == State.FLYING) {
					fX = (int) mTrackX;
				}

				if (mState == State.FLYING && mLinearFlying) {
					duration = Math.max(
							(int) (1000 * Math.abs((tX - fX) / mVelocity)), 20);
				} else {
					duration = (mDuration * Math.abs(tX - fX) / mContentWidth);
				}
			}

			// Cleared because the animation now supplies the translation.
			mTrackX = mTrackY = 0;
			// nothing to animate, finish immediately
			if (duration == 0) {
				mState = State.READY;
				if (mIsShrinking) {
					mContent.setVisibility(View.GONE);
				}
				postProcess();
			} else {
				TranslateAnimation anim = new TranslateAnimation(fX, tX, fY, tY);
				anim.setDuration(duration);
				anim.setAnimationListener(animationListener);
				if (mState == State.FLYING && mLinearFlying) {
					anim.setInterpolator(new LinearInterpolator());
				} else if (mInterpolator != null) {
					anim.setInterpolator(mInterpolator);
				}
				startAnimation(anim);
			}
		}
	};

	private Animation.AnimationListener animationListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
			// Content is hidden only on end, so it stays visible throughout a closing animation.
			mState = State.ANIMATING;
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			mState = State.READY;
			if (mIsShrinking) {
				mContent.setVisibility(View.GONE);
			}
			postProcess();
		}
	};

}
