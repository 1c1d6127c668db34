#!/usr/bin/env bash
# Unpacks the AAR dependencies that dependency:copy-dependencies left in target/aar-files, puts their
# classes on the class path (target/classes, or target/test-classes for test-scoped AARs) and runs
# Debian's aapt over src/main/res and the AARs' resources to make R and target/resources.ap_.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
rm -rf $T/aar $T/generated-sources/r
mkdir -p $T/aar $T/classes $T/test-classes $T/generated-sources/r
res=() assets=() pkgs=()
# unzip exits 11 when an -x pattern matches nothing: that is no error here.
unz() { unzip -qq -o "$@" 2>/dev/null || [ $? -eq 11 ]; }
for scopedir in $T/aar-files/*; do
  [ -d "$scopedir" ] || continue
  scope=$(basename "$scopedir")
  dest=$T/classes
  [ "$scope" = test ] && dest=$T/test-classes
  for aar in "$scopedir"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    dir=$T/aar/$name
    unz "$aar" -x 'jni/*' -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unz "$jar" -x 'META-INF/*' -d "$dest"
    done
    [ "$scope" = test ] && continue
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      # aapt v1 knows neither aapt2's <id name=".."/> shorthand nor android:lStar (API 31).
      find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i -E \
        -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr name="android:lStar"\s*/>#<attr name="android_lStar" format="float"/>#g' {} +
      find "$dir/res" -name '*.xml' -exec sed -i -E 's#android:lStar=#app:android_lStar=#g' {} +
      res+=(-S "$dir/res")
      pkgs+=("$(sed -n -E 's/.*package="([^"]*)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
    [ -d "$dir/assets" ] && assets+=(-A "$dir/assets")
  done
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res "${res[@]}" "${assets[@]}" \
  -J $T/generated-sources/r --extra-packages "$extra" -F $T/resources.ap_
