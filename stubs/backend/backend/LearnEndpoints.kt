// Part of the stub backend (see StubBackend.kt): each user's courses, their lessons and play
// tokens, and the daily course-reminder subscription.
package backend

import java.util.UUID

/** A lesson of a course; roomStatus 1 not started, 2 live, 3 replay, 4 replay being generated. */
class Lesson(val id: Long, val name: String, var roomStatus: Int, val startTimeValue: Long, val moduleName: String = "第一单元") {
    var questionnaireId: Int? = null
    var durationSeconds: Int = 0

    /** As the app judges it: a lesson not started is live once its start time has passed. */
    fun status(now: Long) = if (roomStatus == 1 && now > startTimeValue) 2 else roomStatus
}

/** One of a user's courses: the fields the app's CourseItem reads, and its lessons. */
class Course(
    val id: Long, val courseType: Int, val name: String, var classStatus: Int,
    val classId: Long = id * 10, val orderNumber: String? = null,
    val lessons: MutableList<Lesson> = mutableListOf(),
) {
    var latestLesson: Lesson? = null
    var roundsName: String? = null
    /** The class questionnaire, if the class has one. */
    var questionnaireId: Int? = null

    fun item() = mapOf(
        "id" to id.toString(), "courseType" to courseType, "classId" to classId, "roundsId" to classId + 1,
        "orderNumber" to orderNumber, "name" to name, "className" to "$name 1班", "coverImg" to null,
        "startTime" to "2026-12-01", "categoryName" to if (courseType == 1) "公开课" else "正式课",
        "classStatus" to classStatus, "classStatusDesc" to if (classStatus in 1..2) "学习中" else "已过期",
        "latestLessonName" to latestLesson?.name, "latestLessonId" to latestLesson?.id?.toString(),
        "questionnaireId" to questionnaireId, "questionnaireName" to questionnaireId?.let { "班级问卷$it" },
    )
}

/** A course of the catalogue; a price of 0 is free. Joining it makes it one of the user's formal courses. */
class CatalogueCourse(val id: Long, val category: String, val name: String, val price: String, var learnNum: Int = 0)

object LearnEndpoints {
    val catalogue = mutableListOf(
        CatalogueCourse(201, "推荐", "心理学入门", "0", 1200), CatalogueCourse(202, "推荐", "家庭教育指导", "199", 860),
        CatalogueCourse(203, "书法", "硬笔书法", "99", 430), CatalogueCourse(204, "国画", "写意花鸟", "299", 210),
        CatalogueCourse(205, "推荐", "限时免费：亲子沟通", "0.00", 90),
    )
    /** Orders of paid courses that wait for payment: order number to course id. */
    val unpaidOrders = HashMap<String, Long>()

    /** Each user's courses, by user id. */
    val courses = HashMap<Long, MutableList<Course>>()
    val subscribed = HashSet<Long>()
    private val playTokens = HashMap<String, Long>()

    @Synchronized
    fun coursesOf(user: User): MutableList<Course> = courses.getOrPut(user.id) { mutableListOf() }

    @Synchronized
    fun lesson(user: User, lessonId: Long?): Lesson =
        coursesOf(user).flatMap { it.lessons }.firstOrNull { it.id == lessonId } ?: throw ApiError(404, "课节不存在")

    private fun catalogueCourse(id: Long?) = catalogue.firstOrNull { it.id == id } ?: throw ApiError(404, "课程不存在")

    @Synchronized
    fun enrol(user: User, course: CatalogueCourse) {
        if (coursesOf(user).none { it.id == course.id }) {
            coursesOf(user).add(Course(course.id, 2, course.name, 1))
            course.learnNum++
        }
    }

    fun install(backend: StubBackend) {
        backend.route("course/my/list") { call ->
            val type = call.int("courseType")
            coursesOf(call.user()).filter { it.courseType == type }.map { it.item() }
        }
        backend.route("lesson/playToken") { call ->
            val user = call.user()
            val lesson = lesson(user, call.long("lessonId"))
            if (lesson.status(System.currentTimeMillis()) == 1) throw ApiError(400, "课程未开始")
            val token = UUID.randomUUID().toString()
            synchronized(this) { playTokens[token] = lesson.id }
            mapOf("studentH5URL" to "${backend.url}h5/lesson?token=$token", "payload" to token)
        }
        backend.route("course/catalogue") {
            catalogue.groupBy { it.category }.entries.mapIndexed { i, (category, courses) ->
                mapOf("isSubscribed" to false, "courseCategoryId" to i + 1, "courseCategoryName" to category,
                    "courseItems" to courses.map { mapOf("courseType" to "2", "coverImageUrl" to "", "courseName" to it.name,
                        "courseId" to it.id.toString(), "startTimeStamp" to "0", "finishTimeStamp" to "0", "learnNum" to it.learnNum.toString()) })
            }
        }
        backend.route("course/catalogue/detail") { call ->
            val course = catalogueCourse(call.long("courseId"))
            mapOf("id" to course.id.toString(), "name" to course.name, "price" to course.price, "isMember" to call.user().isMember,
                "coverImage" to null, "detailImage" to null, "learnNum" to course.learnNum.toString())
        }
        backend.route("course/payOrder") { call ->
            val user = call.user()
            val course = catalogueCourse(call.long("courseId"))
            if (course.price.toDouble() == 0.0 || user.isMember) {
                enrol(user, course)
                mapOf("needPay" to false, "payParam" to null)
            } else {
                val orderNo = "WX" + UUID.randomUUID().toString().replace("-", "").take(16)
                synchronized(this) { unpaidOrders[orderNo] = course.id }
                mapOf("needPay" to true, "payParam" to mapOf("appId" to "wx-stub-app", "partnerid" to "stub-partner",
                    "prepayid" to orderNo, "packageStr" to "Sign=WXPay", "noncestr" to UUID.randomUUID().toString().take(8),
                    "timestamp" to (System.currentTimeMillis() / 1000).toString(), "sign" to orderNo.hashCode().toString(16)))
            }
        }
        backend.route("subscribe/state") { call -> mapOf("subscribeState" to if (call.user().id in subscribed) 1 else 0) }
        backend.route("subscribe/operate") { call -> synchronized(this) { subscribed.add(call.user().id) }; null }
    }

    /** The lesson a play token was given for (null for an unknown token). */
    @Synchronized
    fun lessonOfToken(token: String?): Long? = playTokens[token]
}
