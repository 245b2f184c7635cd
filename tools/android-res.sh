#!/usr/bin/env bash
# Android part of the build: unpacks the AAR dependencies (classes into target/classes, test-only ones into
# target/test-classes), packages src/main/res with the AARs' res through aapt, keeps the library R classes
# (the hand-written R.java stays the app's R) and writes Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/test-classes/com/android/tools $T/aapt $T/generated-sources/aapt-r $T/aar-x
res_args=() pkgs=()
for aar in $T/aars/all/*/*.aar; do
  name=$(basename "$aar" .aar); x=$T/aar-x/$name
  if [ ! -d "$x" ]; then
    mkdir -p "$x" && unzip -q -o "$aar" -d "$x"
    if [ -d "$x/res/values" ]; then
      sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' "$x"/res/values/*.xml
    fi
  fi
  if ls $T/aars/main/*/"$name.aar" >/dev/null 2>&1; then dest=$T/classes; else dest=$T/test-classes; fi
  [ -f "$x/classes.jar" ] && unzip -q -o "$x/classes.jar" -d "$dest" -x 'META-INF/*'
  [ "$dest" = $T/classes ] || continue
  [ -d "$x/res" ] && res_args+=(-S "$x/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && pkgs+=("$pkg")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -A src/main/assets -I $FW --extra-packages "$extra" -J $T/generated-sources/aapt-r -F $T/aapt/resources.ap_
rm -f $T/generated-sources/aapt-r/com/main/apps/aiapp/R.java
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/aapt/resources.ap_
android_custom_package=com.main.apps.aiapp
PROPS
