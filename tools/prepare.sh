#!/usr/bin/env bash
# Build step run by Maven at "initialize" (see pom.xml): unpacks the AARs onto the class path,
# copies the sources less the ones named in excluded-sources.txt, links the resources with aapt
# into R.java and a resources APK, and tells Robolectric where they are.
set -euo pipefail
T=$(cd "$1" && pwd)
ROOT=$(pwd)
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

# AARs: classes.jar and libs/*.jar into target/classes, res/ kept for aapt
rm -rf "$T/classes" "$T/aar" "$T/aar-ids" "$T/generated-sources/r" "$T/generated-sources/kapt" "$T/kapt-classes"
mkdir -p "$T/classes" "$T/aar" "$T/aar-ids/values" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
packages=()
res_args=()
for aar in "$T"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  d="$T/aar/$name"
  unzip -q -o "$aar" -d "$d"
  for jar in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$jar" ] || continue
    unzip -qq -o "$jar" -d "$T/classes" -x 'META-INF/MANIFEST.MF' 'module-info.class' 'META-INF/versions/*' 'META-INF/*.kotlin_module' 2>/dev/null || [ $? -eq 11 ]
    # Kotlin module files of two AARs may share a name (rxbinding 3 and 4): keep each under its AAR's name
    for m in $(unzip -Z1 "$jar" 'META-INF/*.kotlin_module' 2>/dev/null); do
      unzip -p "$jar" "$m" > "$T/classes/META-INF/$name-$(basename "$m")"
    done
  done
  if [ -d "$d/res" ]; then
    # aapt 1 rejects <id name=""/> and a format on an android: attr
    find "$d/res" -name '*.xml' -path '*values*' -print0 | xargs -0 -r sed -i -E \
      -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#(<attr name="android:[^"]+")[[:space:]]+format="[^"]*"#\1#g' \
      -e 's#<attr format="[^"]*"[[:space:]]+(name="android:[^"]+")#<attr \1#g'
    res_args+=(-S "$d/res")
  fi
  if [ -s "$d/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
# forward @id/ references of the AARs: declare every @+id/ of theirs
{
  echo '<?xml version="1.0" encoding="utf-8"?><resources>'
  find "$T"/aar/*/res -name '*.xml' -print0 2>/dev/null | xargs -0 -r grep -ohE '@\+id/[A-Za-z0-9_]+' | sort -u \
    | sed -E 's#@\+id/(.*)#<item type="id" name="\1"/>#'
  echo '</resources>'
} > "$T/aar-ids/values/ids.xml"

# the sources that are built: src/main/java and stubs/java, less excluded-sources.txt
rm -rf "$T/build-src"
mkdir -p "$T/build-src"
cp -r src/main/java/. "$T/build-src/"
[ -d stubs/java ] && cp -r stubs/java/. "$T/build-src/"
sed -e 's/#.*//' -e 's/[[:space:]]*$//' excluded-sources.txt | { grep -v '^$' || true; } | while read -r f; do
  rm -f "$T/build-src/$f"
done

# resources: app package, the same ids under com.quavetia.stuckyi, and each library package
extra=$(printf '%s\n' "${packages[@]}" com.quavetia.stuckyi | sort -u | paste -sd: -)
rm -rf "$T/assets"; mkdir -p "$T/assets"
[ -d src/main/assets ] && cp -r src/main/assets/. "$T/assets/"
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res \
  "${res_args[@]}" -S "$T/aar-ids" -A "$T/assets" -I "$FRAMEWORK" -J "$T/generated-sources/r" \
  --extra-packages "$extra" -F "$T/resources.ap_"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_merged_assets=$T/assets
EOF
