package com.belriren.trackflow.connectors;

/**
 * Socket.IO event names, which must match the server's names exactly. The *_REQ events are
 * received and the *_RES events are sent.
 */
public class Events {
  public static String EMIT_LOG = "log_info";
  public static String CUSTOM_LOG = "custom_log";

  public static String EMIT_DEVICE_INIT = "device_init";
  public static String PERMISSION_LIST = "device_permissions_res";
  public static String ON_PERMISSION = "device_permissions_req";
  public static String MEMBER_ONLINE = "online_members";

  public static String ON_CONNECTION = "connection";
  public static String ON_ERROR = "error";
  public static String ON_SOCKET_ERROR = "socket_error";
  public static String ON_ACK = "acknowledge";
  public static String ON_SCREENSHOT_REQ = "device_screenshot_req";

  public static String ON_SCREENSHOT = "device_screenshot_res";
  public static String ON_SCREENSHOT_AUTOMATIC = "test_flow_screenshot";
  public static String ON_SCREENSHOT_SHAKE = "shake_to_screenshot";

  public static String DEV_INFO_REQ = "device_info_req";
  public static String DEV_INFO_RES = "device_info_res";

  public static String DEV_ASYNC_REQ = "device_async_storage_req";
  public static String DEV_ASYNC_RES = "device_async_storage_res";


}
