package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.util.Map;

/** The link plugin's route groups, as ARouter's annotation processor writes them. */
public class ARouter$$Root$$pluginlink implements IRouteRoot {
    @Override
    public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
        routes.put("link", ARouter$$Group$$link.class);
    }
}
