// Part of the stub backend (see StubBackend.kt): each user's courses, their lessons and play
// tokens, and the daily course-reminder subscription.
package backend

import java.util.UUID

/** A lesson of a course; roomStatus 1 not started, 2 live, 3 replay, 4 replay being generated. */
class Lesson(val id: Long, val name: String, var roomStatus: Int, val startTimeValue: Long, val moduleName: String = "第一单元") {
    var questionnaireId: Int? = null
    var durationSeconds: Int = 0
}

/** One of a user's courses: the fields the app's CourseItem reads, and its lessons. */
class Course(
    val id: Long, val courseType: Int, val name: String, var classStatus: Int,
    val classId: Long = id * 10, val orderNumber: String? = null,
    val lessons: MutableList<Lesson> = mutableListOf(),
) {
    var latestLesson: Lesson? = null
    var roundsName: String? = null

    fun item() = mapOf(
        "id" to id.toString(), "courseType" to courseType, "classId" to classId, "roundsId" to classId + 1,
        "orderNumber" to orderNumber, "name" to name, "className" to "$name 1班", "coverImg" to null,
        "startTime" to "2026-12-01", "categoryName" to if (courseType == 1) "公开课" else "正式课",
        "classStatus" to classStatus, "classStatusDesc" to if (classStatus in 1..2) "学习中" else "已过期",
        "latestLessonName" to latestLesson?.name, "latestLessonId" to latestLesson?.id?.toString(),
        "questionnaireId" to null, "questionnaireName" to null,
    )
}

object LearnEndpoints {
    /** Each user's courses, by user id. */
    val courses = HashMap<Long, MutableList<Course>>()
    val subscribed = HashSet<Long>()
    private val playTokens = HashMap<String, Long>()

    @Synchronized
    fun coursesOf(user: User): MutableList<Course> = courses.getOrPut(user.id) { mutableListOf() }

    @Synchronized
    fun lesson(user: User, lessonId: Long?): Lesson =
        coursesOf(user).flatMap { it.lessons }.firstOrNull { it.id == lessonId } ?: throw ApiError(404, "课节不存在")

    fun install(backend: StubBackend) {
        backend.route("course/my/list") { call ->
            val type = call.int("courseType")
            coursesOf(call.user()).filter { it.courseType == type }.map { it.item() }
        }
        backend.route("lesson/playToken") { call ->
            val user = call.user()
            val lesson = lesson(user, call.long("lessonId"))
            if (lesson.roomStatus == 1) throw ApiError(400, "课程未开始")
            val token = UUID.randomUUID().toString()
            synchronized(this) { playTokens[token] = lesson.id }
            mapOf("studentH5URL" to "${backend.url}h5/lesson?token=$token", "payload" to token)
        }
        backend.route("subscribe/state") { call -> mapOf("subscribeState" to if (call.user().id in subscribed) 1 else 0) }
        backend.route("subscribe/operate") { call -> synchronized(this) { subscribed.add(call.user().id) }; null }
    }

    /** The lesson a play token was given for (null for an unknown token). */
    @Synchronized
    fun lessonOfToken(token: String?): Long? = playTokens[token]
}
