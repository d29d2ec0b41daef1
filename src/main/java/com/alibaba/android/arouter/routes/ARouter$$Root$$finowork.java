package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.e_2;
import com.alibaba.android.arouter.facade.template.f_2;

import java.util.Map;

public class ARouter$$Root$$finowork implements f_2 {
    @Override
    public void loadInto(Map<String, Class<? extends e_2>> routes) {
        // The key finowork matches the workapi provider's group and the first segment of its path.
        routes.put("finowork", ARouter$$Group$$finowork.class);
    }
}
