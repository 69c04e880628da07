// Part of the stub backend (see StubBackend.kt): a course's study page (detail, today's lessons,
// lessons by module, protocol, questionnaires, lesson status) and the video service's download grant.
package backend

import java.util.Calendar
import java.util.UUID

/** An answer sent as it is, without the usual envelope (the video service has its own). */
class Raw(val body: Any)

object StudyEndpoints {
    /** Order numbers whose study protocol is signed. */
    val signedOrders = HashSet<String>()

    private fun course(user: User, courseId: Long?): Course =
        LearnEndpoints.coursesOf(user).firstOrNull { it.id == courseId } ?: throw ApiError(404, "课程不存在")

    private fun sameDay(a: Long, b: Long): Boolean {
        val ca = Calendar.getInstance().apply { timeInMillis = a }
        val cb = Calendar.getInstance().apply { timeInMillis = b }
        return ca.get(Calendar.YEAR) == cb.get(Calendar.YEAR) && ca.get(Calendar.DAY_OF_YEAR) == cb.get(Calendar.DAY_OF_YEAR)
    }

    private fun today(lesson: Lesson, now: Long) = mapOf(
        "id" to lesson.id, "lessonName" to lesson.name, "roomStatus" to lesson.roomStatus, "serverTime" to now,
        "startTimeValue" to lesson.startTimeValue, "liveId" to "live-${lesson.id}", "tenantId" to 1L,
        "countdownSeconds" to if (lesson.roomStatus == 1) maxOf(0L, (lesson.startTimeValue - now) / 1000) else null,
    )

    fun install(backend: StubBackend) {
        backend.route("course/detail") { call ->
            val course = course(call.user(), call.long("courseId"))
            val now = System.currentTimeMillis()
            mapOf(
                "id" to course.classId, "title" to course.name, "roundsName" to course.roundsName,
                "totalDuration" to course.lessons.sumOf { it.durationSeconds },
                "todayLessonList" to course.lessons.filter { sameDay(it.startTimeValue, now) }.map { today(it, now) },
            )
        }
        backend.route("course/lessons") { call ->
            course(call.user(), call.long("courseId")).lessons.groupBy { it.moduleName }.map { (module, lessons) ->
                mapOf("moduleName" to module, "list" to lessons.map {
                    mapOf("id" to it.id, "lessonName" to it.name, "roomStatus" to it.roomStatus, "startTimeValue" to it.startTimeValue,
                        "questionnaireId" to it.questionnaireId, "questionnaireName" to it.questionnaireId?.let { q -> "课后作业$q" })
                })
            }
        }
        backend.route("course/protocolStatus") { call ->
            val order = call.string("orderNumber")
            if (LearnEndpoints.coursesOf(call.user()).none { it.orderNumber == order }) throw ApiError(404, "订单不存在")
            mapOf("protocolSigned" to synchronized(this) { order in signedOrders }, "stuProtocolUrl" to "${backend.url}h5/protocol?orderNumber=$order")
        }
        backend.route("course/questionnaire") { call ->
            val user = call.user()
            val questionnaireId = call.int("questionnaireId") ?: throw ApiError(400, "问卷不存在")
            val id = call.long("id")
            val type = call.int("type")
            if (type == 1) {
                if (LearnEndpoints.coursesOf(user).none { it.classId == id && it.questionnaireId == questionnaireId }) throw ApiError(404, "问卷不存在")
            } else if (LearnEndpoints.lesson(user, id).questionnaireId != questionnaireId) {
                throw ApiError(404, "问卷不存在")
            }
            mapOf("questionnaireUrl" to "${backend.url}h5/questionnaire?id=$questionnaireId&target=$id&type=$type")
        }
        backend.route("lesson/status") { call ->
            today(LearnEndpoints.lesson(call.user(), call.long("lessonId")), System.currentTimeMillis())
        }
        backend.route("vod/downloadConfig") { call ->
            val lessonId = LearnEndpoints.lessonOfToken(call.string("payload"))
                ?: return@route Raw(mapOf("code" to 0, "msg" to "播放凭证无效"))
            if (LearnEndpoints.lesson(call.user(), lessonId).roomStatus != 3) {
                return@route Raw(mapOf("code" to 2, "msg" to "该课节暂无可下载的回放"))
            }
            // The psign here is a random UUID, while the real video service issues a signed player
            // signature. The stub downloader only stores pSign and never checks it.
            Raw(mapOf("code" to 1, "msg" to "ok", "data" to mapOf(
                "appId" to "1500000001", "fileId" to "vod-$lessonId", "psign" to UUID.randomUUID().toString())))
        }
    }
}
