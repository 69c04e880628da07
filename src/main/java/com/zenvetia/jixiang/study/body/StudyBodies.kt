package com.zenvetia.jixiang.study.body

import androidx.annotation.Keep

/** The lessons of a course by module: course type 1 keys on the class id, others on the rounds id. */
@Keep
data class AllCourseBody(val courseId: String, val courseType: String, val classId: Long?)

/** A course's detail and today's lessons. */
@Keep
data class CourseDetailBody(val courseId: Long, val courseType: Int, val classId: Long?)

/** A questionnaire: of a lesson (type 2 public, 3 formal; id = lesson id) or of a class (type 1; id = class id). */
@Keep
data class CourseQuestionnaireBody(val questionnaireId: Int?, val id: Long?, val type: Int)

/** Subscribe to the course reminders (type 1). */
@Keep
data class SubscribeCourseBody(val type: Int)

@Keep
data class LessonIdRequestBody(val lessonId: Long)
