#!/usr/bin/env python3
"""Points the support-library names in unpacked AAR classes at their AndroidX classes, as the
Android Gradle plugin's Jetifier does (SmartRefreshLayout 2.1.0 is built against the support
library). Usage: jetify.py CLASSES_DIR JAR... - rewrites the constant pool of each class of the
JARs, as unpacked in CLASSES_DIR, that names android.support."""
import re, struct, sys, zipfile

MAP = {
    "android/support/v4/view/NestedScrollingParent": "androidx/core/view/NestedScrollingParent",
    "android/support/v4/view/NestedScrollingParentHelper": "androidx/core/view/NestedScrollingParentHelper",
    "android/support/v4/view/NestedScrollingChild": "androidx/core/view/NestedScrollingChild",
    "android/support/v4/view/NestedScrollingChildHelper": "androidx/core/view/NestedScrollingChildHelper",
    "android/support/v4/view/ScrollingView": "androidx/core/view/ScrollingView",
    "android/support/v4/view/ViewCompat": "androidx/core/view/ViewCompat",
    "android/support/v4/view/ViewPager": "androidx/viewpager/widget/ViewPager",
    "android/support/v4/widget/NestedScrollView": "androidx/core/widget/NestedScrollView",
    "android/support/v4/content/ContextCompat": "androidx/core/content/ContextCompat",
    "android/support/v4/app/Fragment": "androidx/fragment/app/Fragment",
    "android/support/v4/app/FragmentActivity": "androidx/fragment/app/FragmentActivity",
    "android/support/v4/app/FragmentManager": "androidx/fragment/app/FragmentManager",
    "android/support/v7/widget/RecyclerView": "androidx/recyclerview/widget/RecyclerView",
    "android/support/design/widget/AppBarLayout": "com/google/android/material/appbar/AppBarLayout",
    "android/support/design/widget/CoordinatorLayout": "androidx/coordinatorlayout/widget/CoordinatorLayout",
}
NAME = re.compile(rb"android([/.])support\1[A-Za-z0-9_/.$]*")


def rename(m):
    sep = m.group(1).decode()
    name = m.group(0).decode().replace(".", "/")
    if name.startswith("android/support/annotation/"):
        new = "androidx/annotation/" + name[len("android/support/annotation/"):]
    else:
        outer = name.split("$")[0]
        new = MAP.get(outer, outer) + name[len(outer):]
    return new.replace("/", sep).encode()


def jetify(data):
    out, pos = bytearray(data[:10]), 10
    count = struct.unpack(">H", data[8:10])[0]
    i = 1
    while i < count:
        tag = data[pos]
        if tag == 1:
            n = struct.unpack(">H", data[pos + 1:pos + 3])[0]
            text = NAME.sub(rename, data[pos + 3:pos + 3 + n])
            out += bytes([1]) + struct.pack(">H", len(text)) + text
            pos += 3 + n
        else:
            size = {3: 4, 4: 4, 5: 8, 6: 8, 7: 2, 8: 2, 9: 4, 10: 4, 11: 4, 12: 4, 15: 3, 16: 2, 17: 4, 18: 4, 19: 2, 20: 2}[tag]
            out += data[pos:pos + 1 + size]
            pos += 1 + size
            i += 1 if tag in (5, 6) else 0
        i += 1
    return bytes(out + data[pos:])


root = sys.argv[1]
for jar in sys.argv[2:]:
    for entry in zipfile.ZipFile(jar).namelist():
        if entry.endswith(".class"):
            path = f"{root}/{entry}"
            with open(path, "rb") as f:
                data = f.read()
            if b"android/support" in data or b"android.support" in data:
                with open(path, "wb") as f:
                    f.write(jetify(data))
