#!/bin/bash
# Build step run by Maven (generate-sources): copies the sources that compile (less the files named in
# pom.xml's build.excludes), unpacks the AARs, links all resources with aapt into R and the resource apk
# that Robolectric reads, writes BuildConfig and Robolectric's test_config.properties.
set -e
T=target; mkdir -p $T/generated-sources/r
rm -rf $T/main-src && cp -r src/main/java $T/main-src
for f in $1; do rm -f "$T/main-src/$f"; done
S=""; P="com.norleno.basic.lib:com.norleno.webview"
for a in $T/aar/*.aar; do d=$T/aar-x/$(basename $a .aar); [ -d $d ] || { mkdir -p $d; unzip -q -o $a -d $d; }; done
# material's widgets are inflated by no layout: its classes stay on the class path, its res is not linked
for d in $T/aar-x/androidx.core.core $(ls -d $T/aar-x/* | grep -v -e "/androidx.core.core$" -e material); do
  [ -d $d/res ] && [ "$(ls -A $d/res)" ] && { S="$S -S $d/res"; P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)"; }
done
perl -0pi -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="$1"/>#g' $(find $T/aar-x -path "*/res/values*/*.xml")
aapt package -f -m --auto-add-overlay -J $T/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res $S \
  -A src/main/assets --extra-packages "$P" -I /usr/share/android-framework-res/framework-res.apk -F $T/app.ap_
B=$T/generated-sources/r/com/bralavia/jiaoyihu/app/BuildConfig.java
cat > $B <<J
package com.bralavia.jiaoyihu.app;

/** Written by prep.sh: a debug build on Environment.DEV (ordinal 0). */
public final class BuildConfig {
    public static final boolean DEBUG = true;
    public static final int ENVIRONMENT = 0;
}
J
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$PWD/$T/app.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_resources=$PWD/src/main/res
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.bralavia.jiaoyihu.app
P
mkdir -p $T/classes
for d in $T/aar-x/*; do [ -f $d/classes.jar ] && unzip -q -o $d/classes.jar -d $T/classes -x 'META-INF/MANIFEST.MF' 2>/dev/null || true; done
exit 0
