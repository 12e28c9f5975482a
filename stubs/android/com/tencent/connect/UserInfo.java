// Stand-in for the QQ connect SDK: QQ user profile reader (the app only declares a field of this type).
package com.tencent.connect;

public class UserInfo {
}
