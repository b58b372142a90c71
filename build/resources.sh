#!/usr/bin/env bash
# Puts the classes of each AAR on the class path (the test-only ones on the test class path),
# links the app's res/ over theirs with aapt into R.java and target/resources.ap_, and writes the
# file through which Robolectric finds the manifest and those resources.
set -e
cd target
rm -rf aar-x
mkdir -p aar-x classes test-classes/com/android/tools generated-sources/r
res=""
for aar in aar/*.aar; do
    name=$(basename "$aar" .aar)
    unzip -qo "$aar" -d "aar-x/$name"
    case "$name" in
        monitor-*|espresso-idling-resource-*) out=test-classes ;;
        *) out=classes ;;
    esac
    for jar in "aar-x/$name/classes.jar" aar-x/"$name"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -d "$out"; fi
    done
    if [ -d "aar-x/$name/res" ]; then res="$res -S aar-x/$name/res"; fi
done
aapt package -f -m --auto-add-overlay \
    -M ../src/main/AndroidManifest.xml -S ../src/main/res $res \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages android.support.v7.appcompat:android.support.design:android.support.v7.recyclerview:android.support.transition \
    -J generated-sources/r -F resources.ap_
cat > test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$(cd .. && pwd)/src/main/AndroidManifest.xml
android_resource_apk=$(pwd)/resources.ap_
android_custom_package=com.music.hamassia.zakaria01
PROPS
