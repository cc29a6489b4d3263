#!/bin/bash
# Called by exec-maven-plugin in generate-sources: aar-link.sh BASEDIR TARGETDIR APP_PACKAGE [AARS_TO_JETIFY]
# AARS_TO_JETIFY: comma-separated file names in target/aars (e.g. stripe-android-8.7.0.aar) built on the
# old support library; they are rewritten to androidx by Jetifier (build/Jetify.java) before anything else
# - explodes each AAR that maven-dependency-plugin copied to target/aars
# - unzips its classes.jar (and libs/*.jar) into target/classes, so javac and surefire see them
# - rewrites a few aapt2-only forms in the libraries' res/ that Debian's aapt (1) rejects
# - links app res + all library res with aapt against Debian's framework-res.apk (API 29):
#   R.java for the app and every library package, and target/res/resources.ap_ (with merged assets)
# - writes com/android/tools/test_config.properties for Robolectric into target/test-classes
set -euo pipefail
BASE=$1; T=$2; APP_PKG=$3; JETIFY=${4:-}
FW=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MAX_V=${MAX_RES_API:-29}          # res dirs qualified -vNN above this reference framework names API 29 lacks
EX=$T/aar-exploded; GEN=$T/generated-sources/r; OUT=$T/res; ASSETS=$T/merged-assets
command -v aapt >/dev/null || { echo "aapt missing: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FW" ] || { echo "$FW missing: apt-get install android-framework-res" >&2; exit 1; }
rm -rf "$EX" "$GEN" "$OUT" "$ASSETS"; mkdir -p "$EX" "$GEN" "$OUT" "$ASSETS" "$T/classes" "$T/test-classes/com/android/tools"
S_ARGS=(); PKGS=()
shopt -s nullglob
if [ -n "$JETIFY" ]; then
  CPF=$T/jetifier.classpath
  [ -s "$CPF" ] || mvn -q -B -f "$BASE/build/jetifier/pom.xml" dependency:build-classpath -Dmdep.outputFile="$CPF" >/dev/null
  for a in ${JETIFY//,/ }; do
    [ -f "$T/aars/$a" ] || { echo "aar-link: $a not in target/aars" >&2; exit 1; }
    java -cp "$(cat "$CPF")" "$BASE/build/Jetify.java" "$T/aars/$a" "$T/aars/$a.jetified"
    mv "$T/aars/$a.jetified" "$T/aars/$a"
  done
fi
for aar in "$T"/aars/*.aar; do
  n=$(basename "$aar" .aar); d=$EX/$n
  mkdir -p "$d"; unzip -q -o "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    unzip -q -o "$j" -d "$T/classes"
  done
  if [ -d "$d/res" ]; then
    for v in "$d"/res/*-v[0-9]*; do
      api=$(basename "$v" | grep -oE -- '-v[0-9]+$' | tr -d -- '-v' || true)
      if [ -n "$api" ] && [ "$api" -gt "$MAX_V" ]; then rm -rf "$v"; fi
    done
    vals=("$d"/res/values*/*.xml)
    [ ${#vals[@]} -gt 0 ] && sed -i -E \
      -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' \
      -e 's#<dimen name="([^"]+)">([0-9.]+%p?)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g' \
      -e 's#<font name="([^"]+)">([^<]*)</font>#<item name="\1" type="font">\2</item>#g' \
      "${vals[@]}"
    lays=("$d"/res/layout*/*.xml)
    [ ${#lays[@]} -gt 0 ] && sed -i -E 's#"@id/#"@+id/#g' "${lays[@]}"
    S_ARGS+=(-S "$d/res")
  fi
  [ -d "$d/assets" ] && cp -r "$d/assets/." "$ASSETS/"
  if [ -s "$d/R.txt" ]; then
    pkg=$(grep -oE 'package="[^"]+"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    [ -n "$pkg" ] && PKGS+=("$pkg")
  fi
done
rm -f "$T"/classes/META-INF/MANIFEST.MF "$T"/classes/META-INF/*.SF "$T"/classes/META-INF/*.RSA "$T"/classes/META-INF/*.DSA "$T"/classes/module-info.class
[ -d "$BASE/src/main/assets" ] && cp -r "$BASE/src/main/assets/." "$ASSETS/"
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | grep -vx "$APP_PKG" | paste -sd: -)
aapt package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" -S "$BASE/src/main/res" "${S_ARGS[@]}" -A "$ASSETS" \
  -I "$FW" -J "$GEN" ${EXTRA:+--extra-packages "$EXTRA"} -F "$OUT/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$OUT/resources.ap_
android_custom_package=$APP_PKG
P
echo "aar-link: $(ls "$T"/aars/*.aar | wc -l) AARs, $(find "$GEN" -name R.java | wc -l) R.java, $(stat -c %s "$OUT/resources.ap_") bytes resources.ap_"
