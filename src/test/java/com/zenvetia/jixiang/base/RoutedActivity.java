package com.zenvetia.jixiang.base;


/** A screen reached by a route, with an injector shaped like the committed ones. */
public class RoutedActivity extends BaseActivity {
    public String loadTitle;
}
