package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.e_2;
import com.alibaba.android.arouter.facade.template.f_2;

import java.util.Map;

public class ARouter$$Root$$finoapplet implements f_2 {
    @Override
    public void loadInto(Map<String, Class<? extends e_2>> routes) {
        // A second put with the key finoapplet into the same map would replace this class.
        routes.put("finoapplet", ARouter$$Group$$finoapplet.class);
    }
}
