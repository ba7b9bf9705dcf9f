/*
 * Registers one activity route in group "link": the path "/link/LandscapeWebViewActivity" opens
 * LandscapeWebViewActivity.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.netease.android.cloudgame.plugin.link.LandscapeWebViewActivity;

import java.util.Map;

/** The routes of group "link", as ARouter's annotation processor writes them. */
public class ARouter$$Group$$link implements IRouteGroup {
    @Override
    public void loadInto(Map<String, RouteMeta> atlas) {
        // The map key keeps the path's case while the meta's path is lower-cased; no parameter map
        // is given.
        atlas.put("/link/LandscapeWebViewActivity", RouteMeta.build(RouteType.ACTIVITY, LandscapeWebViewActivity.class,
                "/link/landscapewebviewactivity", "link", null, -1, -2147483648));
    }
}
