#!/usr/bin/env bash
# Run by Maven at generate-sources: puts the classes of every AAR on the class path (target/classes),
# compiles the AARs' and the app's resources with aapt2 and links them into target/resources.ap_,
# with R classes for the app and every library package in target/generated-sources/r.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/classes $T/flat $T/aar-x $T/generated-sources/r
links=()
pkgs=()
for aar in $T/aar/*.aar; do
  n=$(basename "$aar" .aar)
  d=$T/aar-x/$n
  if [ ! -f "$d/.done" ]; then
    rm -rf "$d"; mkdir -p "$d"; unzip -qo "$aar" -d "$d"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -f "$j" ] || continue
      unzip -qo "$j" -d $T/classes || [ $? -eq 11 ]
      python3 scripts/jetify.py $T/classes "$j"
    done
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
      aapt2 compile --dir "$d/res" -o "$T/flat/$n.zip"
    fi
    rm -f $T/classes/META-INF/MANIFEST.MF
    touch "$d/.done"
  fi
  [ -f "$T/flat/$n.zip" ] && links+=(-R "$T/flat/$n.zip")
  p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$p" ] && pkgs+=("$p")
done
# aapt2 cannot read android-all 15's resource table: link against android-all 14's.
if [ ! -f $T/framework.apk ]; then
  rm -rf $T/framework-x; mkdir -p $T/framework-x
  unzip -qo $T/framework/android-all-14-robolectric-10818077.jar resources.arsc AndroidManifest.xml -d $T/framework-x
  (cd $T/framework-x && zip -q -0 ../framework.apk resources.arsc AndroidManifest.xml)
fi
rm -f $T/flat/app.zip
aapt2 compile --dir src/main/res -o $T/flat/app.zip
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | grep -vx 'com.dravanix.zbsh' | paste -sd: -)
rm -f $T/resources.ap_; rm -rf $T/generated-sources/r; mkdir -p $T/generated-sources/r
aapt2 link -o $T/resources.ap_ -I $T/framework.apk --manifest src/main/AndroidManifest.xml \
  --auto-add-overlay "${links[@]}" -R $T/flat/app.zip -A src/main/assets \
  --java $T/generated-sources/r --extra-packages "$extra" > $T/aapt2.log 2>&1 || { cat $T/aapt2.log; exit 1; }
grep -v "Unknown chunk type '200'" $T/aapt2.log || true
