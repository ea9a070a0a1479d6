#!/bin/sh
# Build step run by exec-maven-plugin at generate-sources.
# 1. Unpacks each AAR that maven-dependency-plugin copied to $OUT/aar/main and puts the
#    classes of its classes.jar into $OUT/classes (on the compile and test class paths).
# 2. Puts the classes of the test-only AARs in $OUT/aar/test (androidx.test:monitor)
#    into $OUT/test-classes.
# 3. Runs Debian's aapt over the app's res (first -S, so it wins) plus each AAR's res:
#    R.java for the app, for each AAR package and for the card library's staggered grid
#    into $OUT/generated-sources/r, and one resource apk (with src/main/assets) at
#    $OUT/android/resources.ap_, which Robolectric loads through test_config.properties.
# Usage: android-prepare.sh <project basedir> <project build dir>
set -eu
BASE=$1
OUT=$2
FW=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f "$FW" ] || {
  echo "android-prepare: needs Debian packages aapt and android-framework-res" >&2; exit 1; }
AAR=$OUT/aar
GEN=$OUT/generated-sources/r
rm -rf "$AAR/unpacked" "$GEN"
mkdir -p "$GEN" "$OUT/android" "$AAR/unpacked" "$OUT/classes" "$OUT/test-classes"
S_ARGS=""
PKGS="it.gmariotti.cardslib.library.extra.staggeredgrid"
for f in "$AAR"/main/*.aar "$AAR"/test/*.aar; do
  [ -e "$f" ] || continue
  d=$AAR/unpacked/$(basename "$(dirname "$f")")-$(basename "$f" .aar)
  dest=$OUT/classes
  case $f in "$AAR"/test/*) dest=$OUT/test-classes ;; esac
  mkdir -p "$d"
  (cd "$d" && jar xf "$f")
  if [ -f "$d/classes.jar" ]; then
    (cd "$dest" && jar xf "$d/classes.jar" && rm -rf META-INF)
  fi
  if [ "$dest" = "$OUT/classes" ] && [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    S_ARGS="$S_ARGS -S $d/res"
    PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"
  fi
done
A_ARGS=""
[ -d "$BASE/src/main/assets" ] && A_ARGS="-A $BASE/src/main/assets"
aapt package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -S "$BASE/src/main/res" $S_ARGS $A_ARGS \
  --extra-packages "$PKGS" \
  -I "$FW" \
  -J "$GEN" \
  -F "$OUT/android/resources.ap_"
