package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.e_2;
import com.alibaba.android.arouter.facade.template.f_2;

import java.util.Map;

public class ARouter$$Root$$finopushservice implements f_2 {
    @Override
    public void loadInto(Map<String, Class<? extends e_2>> routes) {
        // The key is finopush, not finopushservice, which matches the group the push provider
        // entry uses.
        routes.put("finopush", ARouter$$Group$$finopush.class);
    }
}
