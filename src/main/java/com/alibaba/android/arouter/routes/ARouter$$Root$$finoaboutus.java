package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.e_2;
import com.alibaba.android.arouter.facade.template.f_2;

import java.util.Map;

public class ARouter$$Root$$finoaboutus implements f_2 {
    @Override
    public void loadInto(Map<String, Class<? extends e_2>> routes) {
        // Maps the group name finoaboutus to its group class; the class is only referenced here,
        // never instantiated.
        routes.put("finoaboutus", ARouter$$Group$$finoaboutus.class);
    }
}
