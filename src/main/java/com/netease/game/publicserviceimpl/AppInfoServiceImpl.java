/*
 * Implements AppInfoService without adding any members of its own.
 */
package com.netease.game.publicserviceimpl;

import com.netease.caipiao.publicservice.AppInfoService;

public class AppInfoServiceImpl implements AppInfoService {
}
