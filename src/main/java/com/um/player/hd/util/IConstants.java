/*
 * Shared keys for intents and preferences, plus the app's storage directories. The directory paths
 * are computed once, when the interface is first used, from SDCardUtil.getSDCardPath. With no card
 * mounted that path is "", so they become relative, e.g. "UMPlayer/".
 */
package com.um.player.hd.util;

/**
 * 常量集
 * 
 */
public interface IConstants
{
  /**
   * 数字0
   */
  int KEY_NUM_ZERO = 0;
  
  /**
   * 数字1
   */
  int KEY_NUM_ONE = 1;
  
  /**
   * 数字2
   */
  int KEY_NUM_TWO = 2;
  
  /**
   * 全部播放
   */
  String KEY_INTENT_DIRNAME = "dir_name";
  
  /**
   * 全部播放/单视频
   */
  String KEY_INTENT_PATH = "video_path";
  
  /**
   * 全部播放
   */
  String KEY_INTENT_POS = "pos";
  
  /**
   * 配置文件名称
   */
  String PREFS_NAME = "umplayer";
  
  /**
   * Key 解码模式
   */
  String KEY_PREFS_DECODE_MODE = "decode_mode";
  
  /**
   * Key 连续播放开关
   */
  String KEY_PREFS_CONTINUOUS_PLAYBACK = "continuous_playback_switch";
  
  String KEY_PREFS_LAST_PATH = "last_path";
  
  String KEY_PREFS_LAST_VIDEO = "last_video";
  
  String KEY_PREFS_AUTO_SCAN = "auto_scan";
  
  String KEY_PREFS_HANDMODE = "hand_mode";
  
  String KEY_PREFS_SKIN = "cur_skin";
  
  String KEY_PREFS_AUTO_SEARCH_PATH = "auto_search_path";
  
  String KEY_PREFS_NEED_GUIDE = "need_guide";
  
  String KEY_PREFS_SECTION = "section_frequency";
  
  String KEY_PREFS_NEED_VER_UPDATE = "need_ver_update";
  
  String KEY_PREFS_SPLASH_BG_TIME = "splash_bg_update_time";
  
  String KEY_PREFS_SPLASH_DIALOG_TIME = "splash_dialog_update_time";
  
  String KEY_PREFS_SCAN_LAST_PATH = "scan_last_path";
  
  String KEY_PREFS_MEMORY = "memory_switch";
  
  String KEY_PREFS_WALLPAPER = "wallpaper_index";
  
  /**
   * 截图保存路径
   */
  String DIR_SNAPPED = SDCardUtil.getSDCardPath() + "悠播截图/";
  
  /**
   * 根目录
   */
  String DIR_ROOT = SDCardUtil.getSDCardPath() + "UMPlayer/";
  
  /**
   * 屏蔽多媒体文件夹
   */
  String DIR_NOMEDIA = DIR_ROOT + ".nomedia";
  
  /**
   * 启动页背景缓存目录
   */
  String DIR_SPLASH_BG = DIR_ROOT;
  
  /**
   * 启动页弹框缓存目录
   */
  String DIR_SPLASH_DIALOG = DIR_ROOT + "dialogs/";
}
