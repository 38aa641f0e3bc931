#!/usr/bin/env bash
# Build step, run by Maven. "libs" (module tools/android-libs): unpacks the AARs that Maven fetched
# into that module's target/aar, their classes into its output for the app to compile against.
# "res" (module app): links the app's resources with the libraries' ones (Debian's aapt) into
# app/target/resources.apk, writes the library R classes and Robolectric's test_config.properties.
set -eu
cd "$(dirname "$0")/.."
L=$PWD/tools/android-libs/target; X=$L/aar-x; T=$PWD/app/target
if [ "$1" = libs ]; then
  rm -rf "$X"; mkdir -p "$X" "$L/classes"
  for aar in "$L"/aar/*.aar; do
    n=$(basename "$aar" .aar); d=$X/$n; mkdir -p "$d"; unzip -qo "$aar" -d "$d"
    for j in "$d/classes.jar" "$d/libs/repackaged.jar"; do
      [ -f "$j" ] && unzip -qo "$j" -d "$L/classes"
    done
    # aapt v1 reads only the values and colour resources of the libraries, with three mends.
    [ -d "$d/res" ] || continue
    case "$n" in appcompat-*) continue;; esac
    r=$X/res/$n; mkdir -p "$r"
    if [[ $n == biometric-* ]]; then cp -r "$d/res/." "$r"
    else
      for f in "$d"/res/values* "$d"/res/color*; do
        [ -e "$f" ] || continue
        [[ $n == core-1* && $(basename "$f") == values-v21 ]] || cp -r "$f" "$r"
      done
    fi
    find "$r" -name '*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/' -e '/<attr name="android:lStar"/d' {} +
  done
  exit 0
fi
S=(); for r in "$X"/res/*; do S+=(-S "$r"); done
P=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$X"/*/AndroidManifest.xml | sort -u | paste -sd:)
rm -rf "$T/generated-sources/r"; mkdir -p "$T/generated-sources/r" "$T/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${S[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$P" \
  -J "$T/generated-sources/r" -F "$T/resources.apk"
# The app's own R.java is first-commit code with fixed ids: only the library R classes are compiled.
rm -f "$T/generated-sources/r/com/selvoria/app/R.java"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.selvoria.app\n' \
  "$PWD/src/main/AndroidManifest.xml" "$T/resources.apk" > "$T/test-classes/com/android/tools/test_config.properties"
