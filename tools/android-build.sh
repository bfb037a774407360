#!/usr/bin/env bash
# Android build steps Maven cannot do by itself; run by maven-antrun-plugin in
# generate-sources, after maven-dependency-plugin copied every AAR (all scopes)
# to <build>/aar-files.
#  1. unpack each AAR into <build>/aars/<groupId.artifactId-version>/
#  2. extract each AAR's classes.jar and libs/*.jar into <build>/classes, so they
#     are on the compile and test class path (Maven leaves .aar files off it)
#  3. link the app's resources and every AAR's res/ with Debian's aapt (1) against
#     framework-res.apk (API 29): writes <build>/android/resources.ap_, R.java for
#     the app package, and R.java for every library package (from the AAR's R.txt)
#     into <build>/generated-sources/r
#  4. write com/android/tools/test_config.properties into the test output folder,
#     which is how Robolectric finds the resources (Robolectric 4.18.1 reads the
#     manifest and the assets from the resource APK too; only android_resource_apk
#     is required)
#
# Usage: android-build.sh <basedir> <build-dir> <classes-dir> <test-classes-dir> <app-package> [<java-home>]
set -euo pipefail
export LC_ALL=C

BASEDIR=$1
BUILD=$2
CLASSES=$3
TEST_CLASSES=$4
APP_PACKAGE=$5
JAVA_HOME_ARG=${6:-${JAVA_HOME:-}}
JAR=jar
[ -n "$JAVA_HOME_ARG" ] && [ -x "$JAVA_HOME_ARG/bin/jar" ] && JAR="$JAVA_HOME_ARG/bin/jar"
AAPT=${AAPT:-aapt}
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}

AAR_FILES="$BUILD/aar-files"
AARS="$BUILD/aars"
GEN="$BUILD/generated-sources/r"
OUT="$BUILD/android"
MANIFEST="$BASEDIR/src/main/AndroidManifest.xml"

command -v "$AAPT" >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES missing: apt-get install android-framework-res" >&2; exit 1; }

# unzip is fast; the JDK's jar tool (one JVM per archive) is the slow fallback
extract() {
  if command -v unzip >/dev/null; then unzip -q -o "$1" -d "$2"; else (cd "$2" && "$JAR" xf "$1"); fi
}
list_entries() {
  if command -v unzip >/dev/null; then unzip -Z1 "$1"; else "$JAR" tf "$1"; fi | grep -v '/$' || true
}

# 1 + 2
# Remove what the previous run extracted into the classes folder, so that classes of
# an AAR that is no longer a dependency do not linger there.
LIST="$BUILD/aar-classes.lst"
if [ -f "$LIST" ]; then
  (cd "$CLASSES" 2>/dev/null && tr '\n' '\0' < "$LIST" | xargs -0 rm -f) || true
  find "$CLASSES" -mindepth 1 -type d -empty -delete 2>/dev/null || true
fi
rm -rf "$AARS" "$GEN" "$OUT" "$LIST"
mkdir -p "$AARS" "$GEN" "$OUT/assets" "$CLASSES"
for aar in "$AAR_FILES"/*.aar; do
  [ -e "$aar" ] || continue
  name=$(basename "$aar" .aar)
  mkdir -p "$AARS/$name"
  extract "$aar" "$AARS/$name"
  for jar in "$AARS/$name/classes.jar" "$AARS/$name"/libs/*.jar; do
    [ -f "$jar" ] || continue
    extract "$jar" "$CLASSES"
    list_entries "$jar" >> "$LIST"
  done
done
rm -f "$CLASSES/META-INF/MANIFEST.MF"

# 3
# AARs built with aapt2 use syntax aapt 1 rejects; rewrite it in the unpacked copies:
#  <id name="x"/>                         -> <item type="id" name="x"/>
#  <attr format="..." name="android:x"/>  -> <attr name="android:x"/> (a framework attr's format may not be restated)
#  <dimen name="x">30%</dimen>             -> <item name="x" type="dimen" format="fraction">30%</item>
find "$AARS" -path '*/res/values*' -name '*.xml' -exec sed -i -E \
  -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
  -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' \
  -e 's#<attr name="(android:[^"]+)" format="[^"]*"#<attr name="\1"#g' \
  -e 's#<dimen name="([^"]+)">([-0-9.]+%p?)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g' {} +
#  res/*-v30 ... res/*-v39 folders are dropped: they may use API 30+ framework resources that the API 29
#  framework-res.apk lacks (material 1.6.0's values-v31/color-v31 hold only M3 dynamic colors, m3_*)
find "$AARS" -mindepth 3 -maxdepth 3 -path '*/res/*' -type d -name '*-v3[0-9]*' -prune -exec rm -rf {} +
#  "@id/x" used before its "@+id/x" in a layout  -> "@+id/x" (aapt 1 cannot resolve forward references)
find "$AARS" -path '*/res/*' ! -path '*/res/values*' -name '*.xml' -exec sed -i -e 's#"@id/#"@+id/#g' {} +

args=(package -f -m --auto-add-overlay
      -M "$MANIFEST"
      -I "$FRAMEWORK_RES"
      -J "$GEN"
      --output-text-symbols "$OUT"
      -F "$OUT/resources.ap_")
[ -d "$BASEDIR/src/main/res" ] && args+=(-S "$BASEDIR/src/main/res")
[ -d "$BASEDIR/src/main/assets" ] && cp -R "$BASEDIR/src/main/assets/." "$OUT/assets/"
for dir in "$AARS"/*/; do
  dir=${dir%/}
  if [ -d "$dir/assets" ]; then cp -Rn "$dir/assets/." "$OUT/assets/"; fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then args+=(-S "$dir/res"); fi
done
[ -n "$(ls -A "$OUT/assets")" ] && args+=(-A "$OUT/assets")
printf '%q ' "$AAPT" "${args[@]}" > "$OUT/aapt-command.txt"; echo >> "$OUT/aapt-command.txt"
"$AAPT" "${args[@]}"   # writes R.java of the app package and $OUT/R.txt (every resource with its final id)

# R.java for each library package, holding the resources its R.txt names (AAR code
# reads its own package's R at run time) with the ids aapt gave them.
for dir in "$AARS"/*/; do
  dir=${dir%/}
  [ -s "$dir/R.txt" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  [ -n "$pkg" ] && [ "$pkg" != "$APP_PACKAGE" ] || continue
  out="$GEN/${pkg//.//}/R.java"
  [ -f "$out" ] && continue
  mkdir -p "$(dirname "$out")"
  awk -v pkg="$pkg" '
    FNR == NR { app[$2 " " $3] = $0; next }
    !(($2 " " $3) in seen) && (($2 " " $3) in app) {
      seen[$2 " " $3] = 1; line = app[$2 " " $3]
      if ($1 == "int[]") { v = line; sub(/^[^{]*/, "", v); decl = "public static final int[] " $3 " = " v ";" }
      else { split(line, f, " "); decl = "public static final int " $3 " = " f[4] ";" }
      body[$2] = body[$2] "        " decl "\n"
    }
    END {
      printf "/* generated by tools/android-build.sh from R.txt */\npackage %s;\n\npublic final class R {\n", pkg
      for (t in body) printf "    public static final class %s {\n%s    }\n", t, body[t]
      print "}"
    }' "$OUT/R.txt" "$dir/R.txt" > "$out"
done

# 4
mkdir -p "$TEST_CLASSES/com/android/tools"
cat > "$TEST_CLASSES/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$OUT/resources.ap_
android_merged_manifest=$MANIFEST
android_custom_package=$APP_PACKAGE
PROPS
