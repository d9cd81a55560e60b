package com.zendabex.model;

/** An installed app offered for navigation; BaseActivity.getAppInfoByPak gives one only when it is installed. */
public class AppInfo {
}
