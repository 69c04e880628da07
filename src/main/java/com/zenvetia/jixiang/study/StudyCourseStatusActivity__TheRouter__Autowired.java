/*
 * Fills todayLesson, courseStatus and courseTitle on the activity by polling each registered
 * AutowiredParser for the keys "anyObject", "courseStatus" and "title". The three keys are
 * resolved independently in every pass, so a parser can supply some fields and leave others to
 * earlier or later parsers. Each field keeps the last non-null answer.
 */
package com.zenvetia.jixiang.study;

import androidx.annotation.Keep;

import com.zenvetia.jixiang.study.response.TodayLesson;
import com.therouter.TheRouter;

import java.util.Iterator;

import com.therouter.router.AutowiredItem;

import com.therouter.router.interceptor.AutowiredParser;

@Keep
public class StudyCourseStatusActivity__TheRouter__Autowired {
    public static final String TAG = "Created by sample-dev, and APT Version is 1.1.2.";

    public static final String THEROUTER_APT_VERSION = "1.1.2";

    public static void autowiredInject(StudyCourseStatusActivity activity) {
        Iterator iterator = TheRouter.getParserList().iterator();

        while(iterator.hasNext()) {
            AutowiredParser autowiredProvider = (AutowiredParser)iterator.next();
            // The lesson arrives under the generic key "anyObject" and must be a TodayLesson,
            // since the cast runs before the null check.
            TodayLesson todayLesson = (TodayLesson)autowiredProvider.parse("com.zenvetia.jixiang.study.response.TodayLesson", activity, new AutowiredItem("com.zenvetia.jixiang.study.response.TodayLesson", "anyObject", 0, "", "com.zenvetia.jixiang.study.StudyCourseStatusActivity", "anyObject", false, "传实体"));
            if (todayLesson != null) {
                activity.todayLesson = todayLesson;
            }

            // The null check keeps a missing "courseStatus" from being written, and from failing on
            // unboxing if courseStatus is an int.
            Integer courseStatus = (Integer)autowiredProvider.parse("java.lang.Integer", activity, new AutowiredItem("java.lang.Integer", "courseStatus", 0, "", "com.zenvetia.jixiang.study.StudyCourseStatusActivity", "courseStatus", false, "状态码"));
            if (courseStatus != null) {
                activity.courseStatus = courseStatus;
            }

            // The "title" key feeds courseTitle; without a value the field stays as it was.
            String title = (String)autowiredProvider.parse("java.lang.String", activity, new AutowiredItem("java.lang.String", "title", 0, "", "com.zenvetia.jixiang.study.StudyCourseStatusActivity", "title", false, "状态标题"));
            if (title != null) {
                activity.courseTitle = title;
            }
        }
    }
}
