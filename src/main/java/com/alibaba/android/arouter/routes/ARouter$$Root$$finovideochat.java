package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.e_2;
import com.alibaba.android.arouter.facade.template.f_2;

import java.util.Map;

public class ARouter$$Root$$finovideochat implements f_2 {
    @Override
    public void loadInto(Map<String, Class<? extends e_2>> routes) {
        // This is the same group key as the callsManager provider entry, finovideochat; keep the
        // two identical.
        routes.put("finovideochat", ARouter$$Group$$finovideochat.class);
    }
}
