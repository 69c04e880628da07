/*
 * Builds the "mine" screen in Compose. mineUI loads a stored user record and two event streams
 * into one state holder, and mineScreen only reads that holder to draw a header with avatar,
 * nickname and level over a background image, followed by a white panel of tappable rows. Because
 * every header read goes through userInfo.value, any assignment from the store or from an event
 * recomposes the header. Taps lead elsewhere by route strings through TheRouter, by explicit
 * Intents through IntentUtils, or through FeedbackHelper. buttonWithIcon chooses its target from
 * the icon resource id it is given.
 */
package com.zenvetia.jixiang.mine

import android.content.Intent
import android.util.Log
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Observer
import common.AppContextProvider
import coil.compose.AsyncImage
import com.dravanix.zbsh.R
import com.jeremyliao.liveeventbus.LiveEventBus
import com.zenvetia.jixiang.discovery.FavoriteVideoDetailActivity
import com.zenvetia.jixiang.user.response.UserInfoResponseBody
import com.tencent.liteav.superplayer.utils.IntentUtils
import com.therouter.TheRouter
import feedback.FeedbackHelper
import common.KeyValueStore

/**
 * Draws one icon-and-label button. The drawable id doubles as the action key, so the click target
 * depends on which icon was passed. An id outside the four branches below still draws normally,
 * but its click does nothing.
 */
@Composable
private fun buttonWithIcon(icon: Int, text: String) {
    Box(
        modifier = Modifier
            .wrapContentSize()
            .padding(0.dp, 12.dp, 0.dp, 12.dp) // 添加内边距
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null
            ) {
                // Because the match is on the drawable id, swapping an icon at a call site also
                // changes where the button leads. For example, passing R.mipmap.icon_order opens
                // MyOrderListActivity whatever label is shown.
                when (icon) {
                    R.mipmap.icon_prepayment -> {
                        // 动态路由
                        TheRouter.build("http://zenvetia.com/jixiang/user_prepayment").navigation()
                    }
                    R.mipmap.icon_order -> {
                        // The Intent is built on the application-level context from
                        // AppContextProvider, not the composable's context, and is launched
                        // through IntentUtils.safeStartActivity.
                        val intent = Intent(AppContextProvider.context, MyOrderListActivity::class.java)
                        IntentUtils.safeStartActivity(AppContextProvider.context, intent)
                    }
                    R.mipmap.icon_like -> {
                        val intent = Intent(AppContextProvider.context, MyFavoriteActivity::class.java)
                        IntentUtils.safeStartActivity(AppContextProvider.context, intent)
                    }
                    R.mipmap.icon_follow -> {
                        val intent = Intent(AppContextProvider.context, FavoriteVideoDetailActivity::class.java)
                        IntentUtils.safeStartActivity(AppContextProvider.context, intent)
                    }
                }
            }
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The null contentDescription marks the icon as decorative, leaving the sibling Text
            // as the readable label.
            Image(
                painter = painterResource(id = icon),
                contentDescription = null,
                modifier = Modifier.size(50.dp, 50.dp)
            )
            Text(text = text, color = Color.Black, fontSize = 16.sp)
        }
    }
}

/**
 * Entry composable. On every run it reads "user_info" from KeyValueStore, copies any record into
 * the saveable state and draws mineScreen. When the store yields null, nothing is drawn and only
 * the event effect below is set up.
 */
@Composable
fun mineUI() {
    // rememberSaveable keeps the same holder across recompositions. Its seed of empty strings,
    // false and 0L has an empty avatarUrl, which mineScreen treats as "use the local placeholder
    // image".
    var userInfo = rememberSaveable {
        mutableStateOf(UserInfoResponseBody("", "", "", "", false, 0L, ""))
    }
    // 初始化用户信息
    Log.d("MineCompose", "------------------ 01")
    // The nullable result is the only gate for drawing the screen.
    val userData: UserInfoResponseBody? =
        KeyValueStore.store().decodeParcelable("user_info", UserInfoResponseBody::class.java)
    if (userData != null) {
        // This assignment runs during composition, so on each run the stored record replaces
        // whatever the state holds, including values the event observers below have written.
        userInfo.value = userData
        Log.d("MineCompose", "userData = $userData")
        mineScreen(userInfo = userInfo)
    }
    Log.d("MineCompose", "------------------ 02")
    // 观察 EventBus 事件: the observers are registered once per lifecycle owner, not on every run
    val lifecycleOwner = LocalLifecycleOwner.current
    // Keyed on lifecycleOwner: the body runs once when mineUI enters the composition. If the owner
    // changes, onDispose removes the old observers before new ones are registered on the new
    // owner.
    DisposableEffect(lifecycleOwner) {
    val updateNameEvent = LiveEventBus.get("event_user_name", String::class.java)
    // Builds a fresh object instead of mutating a field, because only assigning .value notifies
    // Compose. Every field is carried over from the current value except nickName, which takes the
    // event payload, and the sixth argument, which is passed positionally as 0L. For example, a
    // name event "B" on a record named "A" keeps the avatar, level and mobile and changes only the
    // name shown.
    val nameObserver = Observer<String> { newName ->
        userInfo.value = UserInfoResponseBody(
            avatarUrl = userInfo.value.avatarUrl,
            nickName = newName,
            memberLevel = userInfo.value.memberLevel,
            memberExpirationTime = userInfo.value.memberExpirationTime,
            isMember = userInfo.value.isMember,
            0L,
            mobile = userInfo.value.mobile
        )
        Log.d("MineCompose", "newName = $newName")
    }
    // observe ties delivery to lifecycleOwner, so the observer follows that owner's lifecycle
    // instead of living forever.
    updateNameEvent.observe(lifecycleOwner, nameObserver)
    val updateUserAvatarEvent = LiveEventBus.get("event_user_avatar", String::class.java)
    // Same copy pattern as the name observer, but only avatarUrl is replaced. A non-empty URL
    // switches the header from the placeholder drawable to AsyncImage, and an empty string
    // switches it back.
    val avatarObserver = Observer<String> { newAvatarUrl ->
        userInfo.value = UserInfoResponseBody(
            avatarUrl = newAvatarUrl,
            nickName = userInfo.value.nickName,
            memberLevel = userInfo.value.memberLevel,
            memberExpirationTime = userInfo.value.memberExpirationTime,
            isMember = userInfo.value.isMember,
            0L,
            mobile = userInfo.value.mobile
        )
        Log.d("MineCompose", "newAvatarUrl = $newAvatarUrl")
    }
    updateUserAvatarEvent.observe(lifecycleOwner, avatarObserver)
    // Both observers go when mineUI leaves the composition, or at the latest with the owner.
    onDispose {
        // Removal needs the exact observer instances captured above. A newly created lambda would
        // not match, and the originals would stay registered until the owner ends.
        updateNameEvent.removeObserver(nameObserver)
        updateUserAvatarEvent.removeObserver(avatarObserver)
    }
    }
}

/**
 * Only reads userInfo. Each read of userInfo.value subscribes this composition to the state, so
 * any assignment made in mineUI redraws the header.
 */
@Composable
fun mineScreen(userInfo: MutableState<UserInfoResponseBody>) {
    // Captured here because the click lambdas below are not composable and cannot read
    // LocalContext themselves.
    val context = LocalContext.current
    Surface(
        modifier = Modifier.fillMaxSize(),
        color = Color.Black
    ) {
        // The negative spacing pulls the white panel 20dp up over the 130dp header. Its rounded
        // top corners therefore lie on the background image, leaving 110dp of header uncovered.
        Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy((-20).dp)) {
            // 用户信息
            Surface(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(130.dp),
                color = Color.Black
            ) {
                // 背景图
                Image(
                    painter = painterResource(id = R.mipmap.userbg), // 背景图片的资源ID
                    contentDescription = "bg",
                    contentScale = ContentScale.FillBounds
                )
                // offset moves drawing without changing measured size. This -20dp, plus the Row's
                // +10dp, places the user row 10dp above its laid-out position.
                Surface(
                    modifier = Modifier
                        .padding(start = 20.dp, top = 0.dp, end = 20.dp, bottom = 0.dp)
                        .offset(0.dp, (-20).dp),
                    color = Color.Transparent
                ) {
                    // 用户信息
                    Row(
                        modifier = Modifier
                            .wrapContentSize()
                            .height(50.dp)
                            .offset(0.dp, 10.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // 用户头像
                        if (userInfo.value.avatarUrl != ""){
                            // Taken for any non-empty avatarUrl. Coil loads the model
                            // asynchronously, and clip(CircleShape) after size crops the result to
                            // a 50dp circle.
                            AsyncImage(
                                model = userInfo.value.avatarUrl,
                                contentDescription = null,
                                modifier = Modifier
                                    .size(50.dp, 50.dp)
                                    .clip(CircleShape)
                            )
                        }else{
                            // Shown when avatarUrl is exactly empty, which includes the seed value
                            // set in mineUI.
                            Image(
                                painter = painterResource(id = R.mipmap.image_userinfo), // 用户头像的资源ID
                                contentDescription = null,
                                modifier = Modifier.size(50.dp, 50.dp)
                            )
                        }
                        // Horizontal padding of 8dp on each side gives an empty spacer 16dp wide.
                        Spacer(modifier = Modifier.padding(horizontal = 8.dp))
                        // Fills the rest of the row. The nickname sits at the default top-start,
                        // while the level badge is aligned CenterEnd, at the far right and
                        // vertically centred in the 50dp row.
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .fillMaxHeight()
                        ) {
                            // 用户昵称
                            Text(
                                text = userInfo.value.nickName ?: "昵称",
                                color = Color.White
                            )
                            // 等级
                            Box(
                                modifier = Modifier.align(Alignment.CenterEnd)
                            ) {
                                // The badge appears only for a non-null, non-empty memberLevel.
                                // background comes before padding, so the translucent fill also
                                // covers the 5dp left and right margins around the text.
                                if (!userInfo.value.memberLevel.isNullOrEmpty()) {
                                    Text(
                                        modifier = Modifier.background(Color(0xABFEFFC2)).padding(5.dp, 0.dp, 5.dp, 0.dp),
                                        text = userInfo.value.memberLevel ?: "等级",
                                        color = Color(0xFF891B1B)
                                    )
                                }
                            }
                        }
                    }
                }
            }
            // weight(1f) gives this panel all the height the header leaves in the Column. clip
            // comes before background so the white fill follows the 20dp rounded top corners,
            // while the bottom corners stay square.
            Surface(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(20.dp, 20.dp, 0.dp, 0.dp))
                    .weight(1f)
                    .background(Color.White)
            ) {
                Column(verticalArrangement = Arrangement.Top) {
                    // SpaceEvenly gives the two icon buttons equal gaps at both edges and between
                    // them.
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceEvenly
                    ) {
                        buttonWithIcon(icon = R.mipmap.icon_prepayment, text = "订金")
                        buttonWithIcon(icon = R.mipmap.icon_order, text = "订单")
                    }
                    // A 10dp-tall divider acts as a grey band between the buttons and the list
                    // rows below.
                    Divider(
                        modifier = Modifier.height(10.dp),
                        color = Color(0xFFF6F7F9)
                    )
                    // Each list row is 50dp high with 10dp side padding and has no ripple, because
                    // indication is null. remember keeps one interaction source per row across
                    // recompositions. The rows that follow repeat this layout with a different
                    // icon, label and action.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(start = 10.dp, end = 10.dp)
                            .height(50.dp)
                            .clickable(
                                interactionSource = remember { MutableInteractionSource() },
                                indication = null
                            ) {
                                // The route string is matched by TheRouter when the row is tapped,
                                // not checked at compile time.
                                TheRouter.build("http://zenvetia.com/jixiang/user_setting").navigation()
                            },
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Image(
                            painter = painterResource(id = R.mipmap.icon_setting),
                            contentDescription = null,
                            modifier = Modifier.size(20.dp)
                        )
                        // padding(5.dp) on an empty Spacer yields a 10dp square gap between icon
                        // and label.
                        Spacer(modifier = Modifier.padding(5.dp))
                        Text(
                            text = "账号设置",
                            modifier = Modifier.wrapContentHeight(),
                            color = Color(0xFF1D2129),
                            fontSize = 16.sp
                        )
                        // This weighted spacer takes all free width, pushing the chevron, and in
                        // the last row the update badge, to the right edge.
                        Spacer(modifier = Modifier.weight(1f))
                        Icon(
                            painter = painterResource(id = R.mipmap.icon_right_more),
                            contentDescription = null,
                        )
                    }
                    // A 0.5dp rule inset 10dp from the left, matching the rows' start padding.
                    Divider(
                        modifier = Modifier
                            .height(0.5.dp)
                            .padding(start = 10.dp),
                        color = Color(0xFFE8E8E8)
                    )
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(start = 10.dp, end = 10.dp)
                            .height(50.dp)
                            .clickable(
                                interactionSource = remember { MutableInteractionSource() },
                                indication = null
                            ) {
                                TheRouter.build("http://zenvetia.com/videoDownload").navigation()
                            },
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Image(
                            painter = painterResource(id = R.mipmap.icon_download),
                            contentDescription = null,
                            modifier = Modifier.size(20.dp)
                        )
                        Spacer(modifier = Modifier.padding(5.dp))
                        Text(
                            text = "我的下载",
                            modifier = Modifier.wrapContentHeight(),
                            color = Color(0xFF1D2129),
                            fontSize = 16.sp
                        )
                        Spacer(modifier = Modifier.weight(1f))
                        Icon(
                            painter = painterResource(id = R.mipmap.icon_right_more),
                            contentDescription = null,
                        )
                    }
                    Divider(
                        modifier = Modifier
                            .height(0.5.dp)
                            .padding(start = 10.dp),
                        color = Color(0xFFE8E8E8)
                    )
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(start = 10.dp, end = 10.dp)
                            .height(50.dp)
                            .clickable(
                                interactionSource = remember { MutableInteractionSource() },
                                indication = null
                            ) {
                                // Uses the composition context captured above, unlike
                                // buttonWithIcon, which builds Intents on
                                // AppContextProvider.context.
                                FeedbackHelper.openFeedback(context)
                            },
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Image(
                            painter = painterResource(id = R.mipmap.icon_feedback),
                            contentDescription = null,
                            modifier = Modifier.size(20.dp)
                        )
                        Spacer(modifier = Modifier.padding(5.dp))
                        Text(
                            text = "意见反馈",
                            modifier = Modifier.wrapContentHeight(),
                            color = Color(0xFF1D2129),
                            fontSize = 16.sp
                        )
                        Spacer(modifier = Modifier.weight(1f))
                        Icon(
                            painter = painterResource(id = R.mipmap.icon_right_more),
                            contentDescription = null,
                        )
                    }
                    Divider(
                        modifier = Modifier
                            .height(0.5.dp)
                            .padding(start = 10.dp),
                        color = Color(0xFFE8E8E8)
                    )
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(start = 10.dp, end = 10.dp)
                            .height(50.dp)
                            .clickable(
                                interactionSource = remember { MutableInteractionSource() },
                                indication = null
                            ) {
                                TheRouter.build("http://zenvetia.com/jixiang/about_us").navigation()
                            },
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Image(
                            painter = painterResource(id = R.mipmap.icon_about),
                            contentDescription = null,
                            modifier = Modifier.size(20.dp)
                        )
                        Spacer(modifier = Modifier.padding(5.dp))
                        Text(
                            text = "关于我们",
                            modifier = Modifier.wrapContentHeight(),
                            color = Color(0xFF1D2129),
                            fontSize = 16.sp
                        )
                        Spacer(modifier = Modifier.weight(1f))
                        // Read straight from KeyValueStore during composition, with false when the
                        // key holds nothing. It is not Compose state, so a newly stored value
                        // shows only when this row recomposes for some other reason.
                        if (KeyValueStore.store().decodeBool("optional_update", false)) {
                            // 显示一个红色的圆点
                            Canvas(modifier = Modifier.size(4.dp)) {
                                // The 4dp canvas and 2dp radius make the circle fill the canvas
                                // exactly. At density 3, for example, this is a 6px radius in a
                                // 12px square.
                                drawCircle(color = Color.Red, radius = 2.dp.toPx())
                            }
                            // Together with the spacer after the text, this gives 8dp gaps around
                            // the "new version" label.
                            Spacer(modifier = Modifier.padding(4.dp))
                            Text(
                                text = "有新版本",
                                modifier = Modifier.wrapContentHeight(),
                                color = Color(0xFF86909C),
                                fontSize = 14.sp
                            )
                            Spacer(modifier = Modifier.padding(4.dp))
                        }
                        // The chevron is drawn whether or not the update badge is shown.
                        Icon(
                            painter = painterResource(id = R.mipmap.icon_right_more),
                            contentDescription = null,
                        )
                    }
                    Divider(
                        modifier = Modifier
                            .height(0.5.dp)
                            .padding(start = 10.dp),
                        color = Color(0xFFE8E8E8)
                    )
                }
            }
        }
    }
}
