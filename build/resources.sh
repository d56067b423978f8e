#!/bin/bash
# Unpacks the AARs, puts their classes beside ours, and has aapt make R and the resource APK.
set -e
t=target; mkdir -p $t/classes $t/generated-sources/r $t/test-classes/com/android/tools
res=(); pkgs=()
for aar in $t/aar/*.aar; do
  d=${aar%.aar}
  if [ ! -f $d/AndroidManifest.xml ]; then
    rm -rf $d; mkdir -p $d; (cd $d && jar xf ../$(basename $aar))
    [ -f $d/classes.jar ] && (cd $t/classes && jar xf ../aar/$(basename $d)/classes.jar) && rm -rf $t/classes/META-INF
  fi
  if [ -d $d/res ] && [ -n "$(ls $d/res)" ]; then res+=(-S $d/res); fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1); [ -n "$p" ] && pkgs+=($p)
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r \
  --extra-packages $(IFS=:; echo "${pkgs[*]}") -F $t/resources.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.nortafen
P
