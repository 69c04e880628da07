/*
 * Sets the activity's courseItem by asking every registered AutowiredParser for a CourseItem under
 * the key "courseBody". Only non-null answers are stored: with parsers [A, B] returning item X and
 * null, courseItem ends as X, and if both return objects, B's replaces A's. An empty parser list
 * leaves courseItem untouched.
 */
package com.zenvetia.jixiang.study;

import androidx.annotation.Keep;

import com.zenvetia.jixiang.learn.api.CourseItem;
import com.therouter.TheRouter;

import java.util.Iterator;

import com.therouter.router.AutowiredItem;

import com.therouter.router.interceptor.AutowiredParser;

@Keep
public class StudyActivity__TheRouter__Autowired {
    public static final String TAG = "Created by sample-dev, and APT Version is 1.1.2.";

    public static final String THEROUTER_APT_VERSION = "1.1.2";

    public static void autowiredInject(StudyActivity activity) {
        Iterator iterator = TheRouter.getParserList().iterator();

        while(iterator.hasNext()) {
            AutowiredParser autowiredProvider = (AutowiredParser)iterator.next();
            CourseItem courseItem = (CourseItem)autowiredProvider.parse("com.zenvetia.jixiang.learn.api.CourseItem", activity, new AutowiredItem("com.zenvetia.jixiang.learn.api.CourseItem", "courseBody", 0, "", "com.zenvetia.jixiang.study.StudyActivity", "mCourseBody", false, "课程实体"));
            if (courseItem != null) {
                activity.courseItem = courseItem;
            }
        }
    }
}
