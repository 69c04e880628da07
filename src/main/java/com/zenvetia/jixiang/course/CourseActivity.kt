package com.zenvetia.jixiang.course

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.LocalOnBackPressedDispatcherOwner
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Divider
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import coil.compose.AsyncImage
import com.dravanix.zbsh.R
import com.tencent.liteav.superplayer.utils.IntentUtils
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.zenvetia.jixiang.base.BaseResponse
import com.zenvetia.jixiang.course.api.CourseDetailResponseBody
import com.zenvetia.jixiang.course.api.CoursePayOrderRequestBody
import com.zenvetia.jixiang.member.MemberActivity
import common.ApiConfig
import common.AppContextProvider
import network.ServiceFactory
import repository.CourseRepository
import toast.ToastUtil

/**
 * Shows one course's detail, fetched by the "course_id" extra. The "learn_num" extra replaces the
 * learn count in whatever the server returns.
 */
class CourseActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 获取传递过来的 courseId 参数

        var courseId = intent.getStringExtra("course_id") ?: ""
        // A missing extra becomes an empty string, not null, and is passed on unchanged.
        var learnNum = intent.getStringExtra("learn_num") ?: ""

        val courseRepository = ServiceFactory.create(CourseRepository::class.java, ApiConfig.baseUrl)
        setContent {
            // 用于保存课程详情数据的状态
            val courseDetailResponseBody = remember { mutableStateOf<CourseDetailResponseBody?>(null) }

            // 发起课程详情数据的请求
            LaunchedEffect(Unit) {
                // Keyed on Unit, this runs once per composition. The recomposition caused by
                // storing the result does not request again.
                val courseDetailLiveData = courseRepository.getCourseDetail(courseId)
                courseDetailLiveData.observe(
                    this@CourseActivity,
                    Observer<BaseResponse<CourseDetailResponseBody>> { response ->
                        if (response.isSuccess) {
                            // A successful response must carry data, or this throws.
                            courseDetailResponseBody.value = response.data!!
                            // 打印课程详情数据
                            Log.d("CourseActivity", "courseDetailResponseBody = ${courseDetailResponseBody.value}")
                        }
                    }
                )
            }


            // 当课程详情数据加载完成后，显示数据
            courseDetailResponseBody.value?.let { courseDetail ->
                courseDetail.learnNum = learnNum
                // The intent's learn count is written onto the loaded detail before every render,
                // so it always replaces the server's value.
                CourseUI(courseDetail, this@CourseActivity)
            }
        }
    }
}

/*
 * Builds the Compose screen for one course detail and starts payment for it. CourseUI wraps
 * CourseContent in a Scaffold with a back-arrow top bar. CourseContent stacks the cover image,
 * learner count, intro header and detail image in a scrolling column, then lays a bottom bar over
 * it. The bar is one of three variants chosen from the course's price and isMember flag. Only the
 * paid, non-member variant calls payOrder, which asks the backend for an order and hands the
 * returned parameters to the WeChat Pay SDK when payment is needed.
 */
/**
 * Bottom bar for a priced course the user has no membership for; its button shows the price and
 * starts payOrder with the same body and activity.
 */
@Composable
private fun JoinBottomBar(body: CourseDetailResponseBody, activity: CourseActivity){
    Row(modifier = Modifier
        .background(color = Color.White)
        .fillMaxWidth()
        .padding(start = 10.dp, end = 10.dp)) {
            // The weighted spacer takes all free width, so the button sits at the end of the row.
            Spacer(modifier = Modifier.weight(1.0f))
            // Padding of 5.dp on every side gives this spacer a 10dp by 10dp size, which adds a
            // fixed gap before the button.
            Spacer(modifier = Modifier.padding(5.dp))
            Button(
                onClick = { payOrder(body, activity)},
                shape= RoundedCornerShape(5.dp) ,
                contentPadding = PaddingValues(start=5.dp, top=2.dp, end=5.dp, bottom = 0.dp),
                colors = ButtonDefaults.buttonColors(containerColor = Color(ContextCompat.getColor(LocalContext.current, R.color.EE3B4A)))){
                Text(text = "￥${body.price}加入学习", color = Color.White, fontSize = 18.sp)
            }
    }
}

/**
 * Bottom bar shown for a priced course when isMember is true; its button only shows a short toast
 * through the app-wide context.
 */
@Composable
private fun MemberBottomBar() {
    Row(modifier = Modifier
        .background(color = Color.White)
        .fillMaxWidth()
        .padding(start = 10.dp, end = 10.dp)) {
            // The button is unweighted and uses fillMaxWidth, so the Row measures it first and it
            // takes the whole remaining width. This spacer then gets zero width.
            Spacer(modifier = Modifier.weight(1.0f))
            Button(
                onClick = {Toast.makeText(AppContextProvider.context, "onClick!", Toast.LENGTH_SHORT).show()},
                shape= RoundedCornerShape(5.dp) ,
                modifier = Modifier.fillMaxWidth(),
                contentPadding = PaddingValues(start=20.dp,  end=20.dp),
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFF0CB94))){
                Text(text = "")
            }
    }
}

/**
 * Bottom bar shown when the price is exactly "0". It has the same layout as MemberBottomBar but a
 * different button colour.
 */
@Composable
private fun FreeBottomBar() {
    Row(modifier = Modifier
        .background(color = Color.White)
        .fillMaxWidth()
        .padding(start = 10.dp, end = 10.dp)) {
            Spacer(modifier = Modifier.weight(1.0f))
            Button(
                onClick = {Toast.makeText(AppContextProvider.context, "onClick!", Toast.LENGTH_SHORT).show()},
                shape= RoundedCornerShape(5.dp) ,
                modifier = Modifier.fillMaxWidth(),
                contentPadding = PaddingValues(start=20.dp,  end=20.dp),
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFFF7333))){
                Text(text = "")
            }
        }
}

/**
 * Renders the course body inside the Scaffold padding. The Column scrolls vertically, and the Box
 * after it fills the full size so its bottom-aligned bar is drawn on top of the column.
 */
@Composable
fun CourseContent(paddingValues: PaddingValues, courseDetailValue: CourseDetailResponseBody, courseActivity: CourseActivity) {
    val context = LocalContext.current
    Column(
        modifier = Modifier
            .padding(paddingValues)
            .fillMaxWidth()
            .fillMaxHeight().verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,

        ) {
        // The box takes the height of the 300dp cover image, so the member banner aligned to
        // BottomStart covers the bottom 50dp of the image.
        Box(modifier = Modifier.fillMaxWidth().wrapContentHeight()) {
            AsyncImage(
                model = courseDetailValue.coverImage,
                contentDescription = null,
                modifier = Modifier.fillMaxWidth().height(300.dp),
                contentScale = ContentScale.Crop
            )
            // The comparison is with false, so a null isMember shows no banner, and neither does
            // true.
            if (courseDetailValue.isMember == false){
                Box(modifier = Modifier.align(Alignment.BottomStart)) {
                    Row(
                        modifier = Modifier
                            .background(Color(0xFFFFF6DF))
                            .fillMaxWidth()
                            .padding(start = 10.dp, end = 10.dp)
                            .height(50.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ){
                        Text(text = "解锁VIP权益，免费学习", modifier = Modifier.wrapContentHeight(), color = Color(0xFF6B2D00), fontSize = 16.sp)
                        Spacer(modifier = Modifier.weight(1.0f))
                        // Opens MemberActivity through IntentUtils.safeStartActivity, using the
                        // app context instead of the activity.
                        Button(
                            onClick = {
                                val intent = Intent(
                                    AppContextProvider.context,
                                    MemberActivity::class.java
                                )
                                IntentUtils.safeStartActivity(
                                    AppContextProvider.context, intent
                                )
                            },
                            modifier = Modifier.height(30.dp),
                            shape= RoundedCornerShape(5.dp) ,
                            contentPadding = PaddingValues(start=5.dp, top=0.dp, end=5.dp),
                            colors = ButtonDefaults.buttonColors(containerColor = Color(ContextCompat.getColor(context, R.color.EE3B4A)))){
                            Text(text = "去开通")
                        }
                    }
                }
            }
        }
        // Shows the learner count from learnNum followed by a fixed suffix, vertically centred in
        // a white 50dp strip.
        Text(
            text = "${courseDetailValue.learnNum}人学习中",
            modifier = Modifier
                .fillMaxWidth()
                .height(50.dp)
                .background(Color.White)
                .padding(start = 10.dp)
                .wrapContentHeight(Alignment.CenterVertically),
            color = Color(0xFF86909C),
            fontSize = 14.sp
        )
        // A 5dp gray band that separates the count strip from the intro header.
        Divider(
            modifier = Modifier
                .height(5.dp)
                .background(Color.Gray)
        )
        // Tab-style header. Because of BottomCenter alignment, the full-height title is centred
        // horizontally and the 3dp by 25dp bar declared after it is drawn along its bottom edge as
        // an underline.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color.White)
                .height(50.dp),
            contentAlignment = Alignment.BottomCenter
        ) {
            Text(
                text = "课程简介",
                modifier = Modifier
                    .wrapContentWidth()
                    .fillMaxHeight()
                    .wrapContentHeight(Alignment.CenterVertically)
                    .background(Color.White),
                color = Color(ContextCompat.getColor(context, R.color.EE3B4A)),
                fontSize = 16.sp
            )
            Box(
                modifier = Modifier
                    .height(3.dp)
                    .width(25.dp)
                    .background(color = Color(ContextCompat.getColor(context, R.color.EE3B4A)))
            )
        }
        // The detail image keeps its aspect ratio at full width and wraps its height, so a tall
        // image extends the scrollable column.
        AsyncImage(
            model = courseDetailValue.detailImage,
            contentDescription = null,
            modifier = Modifier.fillMaxWidth().wrapContentHeight(),
            contentScale = ContentScale.Fit
        )
    }
    // Bottom bar laid over the scrolling content
    Box(
        modifier = Modifier.fillMaxWidth().fillMaxHeight()
    ) {
        Box(modifier = Modifier.align(Alignment.BottomStart)) {
            // The match is an exact string comparison with "0". For example, price "0" gives
            // FreeBottomBar; price "99" with isMember true gives MemberBottomBar; price "99" with
            // isMember false or null gives JoinBottomBar.
            if (courseDetailValue.price == "0") {
                FreeBottomBar()
            } else {
                if (courseDetailValue.isMember == true) {
                    MemberBottomBar()
                } else {
                    JoinBottomBar(courseDetailValue, courseActivity)
                }
            }
        }
    }
}

/**
 * Hosts the course screen in a Scaffold whose padding is passed to CourseContent. Its back arrow
 * forwards to the activity's back dispatcher.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CourseUI(courseDetailValue: CourseDetailResponseBody, courseActivity: CourseActivity) {
    // The dispatcher is nullable, so without a back-pressed owner in composition the arrow does
    // nothing.
    val dispatcher = LocalOnBackPressedDispatcherOwner.current?.onBackPressedDispatcher
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(text = courseDetailValue.name ?: "课程名字") },
                navigationIcon = {
                    IconButton(onClick = {
                        dispatcher?.onBackPressed()
                    }) {
                        Icon(
                            imageVector = Icons.Filled.ArrowBack,
                            contentDescription = null
                        )
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = Color.White,
                    titleContentColor = Color.Black
                )
            )
        },
        content = {
            CourseContent(it, courseDetailValue, courseActivity)
        }
    )
}

/**
 * Creates the order for the course and reacts to the result. Nothing happens when body.id is null.
 * A new service is created on every call, and the returned result is observed with the activity as
 * lifecycle owner, so callbacks stop once the activity is destroyed.
 */
private fun payOrder(body: CourseDetailResponseBody, activity: CourseActivity) {
     body.id?.let {courseId ->
         val reqBody = CoursePayOrderRequestBody(courseId)
         ServiceFactory.create(
             CourseRepository::class.java,
             ApiConfig.baseUrl
         ).payOrder(reqBody).observe(activity) { res ->
             Log.d("CourseActivity", "payOrder res = " + res)
             // Both a success flag and a non-null payload are required. A failed or empty response
             // shows the server's message.
             if (res.isSuccess && res.data != null) {
                 // needPay decides the path: when true, a WeChat Pay request is built from
                 // payParam; when false, a success toast is shown instead.
                 if (res.data.needPay) {
                     Log.d("CourseActivity", "PayOrderResponseBody = " + res)
                     val data = res.data
                     Log.d("CourseActivity", "WeChatPay start ")
                     // The SDK instance is registered with the payParam app id before any request
                     // is sent, and the same app id is copied into the request.
                     val api = WXAPIFactory.createWXAPI(activity, null)
                     api.registerApp(data.payParam.appId)
                     // Every PayReq field is copied one-to-one from payParam, with packageStr
                     // going into packageValue.
                     val pay = PayReq()
                     pay.appId = data.payParam.appId
                     pay.partnerId = data.payParam.partnerid
                     pay.prepayId = data.payParam.prepayid
                     pay.packageValue = data.payParam.packageStr
                     pay.nonceStr = data.payParam.noncestr
                     pay.timeStamp = data.payParam.timestamp
                     pay.sign = data.payParam.sign
                     // The results of checkArgs and sendReq are written to the log, and a failed
                     // check or send is shown to the user.
                     val checkPay = pay.checkArgs()
                     val result: Boolean = api.sendReq(pay)
                     Log.d("CourseActivity", "WXAPIFactory check: $checkPay")
                     Log.d("CourseActivity", "WXAPIFactory result: $result")
                     if (!checkPay || !result) ToastUtil.show("微信唤醒异常，支付数据错误")
                 } else {
                     // Shown when the backend reports that no payment is needed for the order.
                     ToastUtil.show("领取成功")
                     activity.startActivity(Intent(activity, EnrollSuccessActivity::class.java))
                 }
             } else {
                 ToastUtil.show(res.msg ?: "网络异常，请检查网络")
             }
         }
    }
}
