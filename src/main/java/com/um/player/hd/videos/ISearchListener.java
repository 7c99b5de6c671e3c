package com.um.player.hd.videos;

/**
 * 该接口用于实现文件、视频搜索监听.
 */
public interface ISearchListener {
    /**
     * 搜索有进展时，调用此方法向监听器进行通知.
     * @param path 进度标记，"SearchFileDone"表示已完成文件遍历，空串表示已找到新的视频或已更新视频信息.
     */
	public void onFound(String path);
	
    /**
     * 完成指定路径的搜索时调用该方法向监听器进行通知.
     */
	public void onCompleted();
	
    /**
     * 出错时，调用该方法向监听器进行通知.
     */
	public void onError();
}
