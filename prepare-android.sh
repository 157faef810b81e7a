#!/bin/sh
# Run by the Maven build (generate-sources): unpacks the support library AARs onto the class
# path and lets Debian's aapt make R.java and the resource package that Robolectric reads.
# $1: the framework-res.apk to link against.
set -e
for kind in main test; do
  out=target/classes; [ $kind = test ] && out=target/test-classes
  mkdir -p $out
  for f in target/aar/$kind/*.aar; do
    [ -f "$f" ] || continue
    d=${f%.aar}; mkdir -p $d; unzip -qo $f -d $d
    for j in $d/classes.jar $d/libs/*.jar; do
      if [ -f $j ]; then unzip -qo $j -d $out; fi
    done
  done
done
lib=target/aar/main/com.android.support
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res \
  -S $lib.support-compat-28.0.0/res -S $lib.coordinatorlayout-28.0.0/res \
  -S $lib.support-media-compat-28.0.0/res -A src/main/assets -I "$1" \
  -J target/generated-sources/r \
  --extra-packages android.support.compat:android.support.coordinatorlayout:android.support.mediacompat \
  -F target/app.apk
