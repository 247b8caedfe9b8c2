#!/usr/bin/env bash
# Run by Maven (generate-sources): puts the AARs' classes on the class path, compiles the Android
# resources of the app and of every AAR into R classes with Debian's aapt, writes Robolectric's
# test_config.properties, and copies src/main/java less build/excluded-sources.txt into the build.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

# 1. each AAR (copied by Maven into target/aar/{main,test}) unpacked once; its classes.jar on the class path
for scope in main test; do
  dest=$T/classes; [ "$scope" = test ] && dest=$T/test-classes
  mkdir -p "$dest"
  for aar in $T/aar/$scope/*.aar; do
    [ -f "$aar" ] || continue
    dir="${aar%.aar}"
    [ -d "$dir" ] && continue
    unzip -qo "$aar" 'classes.jar' 'res/*' 'AndroidManifest.xml' -d "$dir" 2>/dev/null || true
    [ -f "$dir/classes.jar" ] && { unzip -qo "$dir/classes.jar" -d "$dest"; }
  done
done

# 2. resources: the AARs' copies rewritten for Android 10's aapt, then one aapt run for all packages
RES=$T/aar-res; GEN=$T/generated-sources/r
rm -rf "$RES" "$GEN"; mkdir -p "$RES" "$GEN"
args=(); pkgs=()
for dir in $T/aar/main/*/ $T/aar/test/*/; do
  dir=${dir%/}
  [ -f "$dir/AndroidManifest.xml" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && pkgs+=("$pkg")
  if [ -d "$dir/res" ]; then
    copy="$RES/$(basename "$dir")"; cp -r "$dir/res" "$copy"
    find "$copy" -name '*.xml' -path '*values*' -exec sed -i \
      -e 's#<id name="\([^"]*\)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e '/<attr name="android:lStar"\/>/d' {} +
    args+=(-S "$copy")
  fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | grep -vx com.telvitor.app | paste -sd: -)
aapt package -f -m -J "$GEN" -M src/main/AndroidManifest.xml -S src/main/res "${args[@]}" \
  --auto-add-overlay --extra-packages "$extra" -I "$FRAMEWORK" -F "$T/telvitor.ap_" >/dev/null

# 3. Robolectric reads the app's manifest and binary resources from here
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/telvitor.ap_
android_custom_package=com.telvitor.app
PROPS

# 4. the sources in the build: src/main/java less the files build/excluded-sources.txt lists
rm -rf $T/build-src; mkdir -p $T/build-src
(cd src/main/java && find . -type f \( -name '*.kt' -o -name '*.java' \) | sed 's#^\./##' | sort) |
  grep -vxF -f <(sed -e 's/[[:space:]]*#.*//' -e '/^$/d' build/excluded-sources.txt) > $T/build-src.txt || true
tar -C src/main/java -cf - -T $T/build-src.txt | tar -C $T/build-src -xf -
