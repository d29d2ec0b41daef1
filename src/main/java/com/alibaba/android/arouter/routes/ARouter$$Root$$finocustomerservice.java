package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.e_2;
import com.alibaba.android.arouter.facade.template.f_2;

import java.util.Map;

public class ARouter$$Root$$finocustomerservice implements f_2 {
    @Override
    public void loadInto(Map<String, Class<? extends e_2>> routes) {
        // The group key finocustomerservice matches the group used by this module's two provider
        // entries.
        routes.put("finocustomerservice", ARouter$$Group$$finocustomerservice.class);
    }
}
