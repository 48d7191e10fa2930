#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars, puts their classes on the class path
# and links the app's and the AARs' resources with Debian's aapt into target/resources.apk.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar $T/generated-sources/aapt
mkdir -p $T/aar $T/classes $T/test-classes $T/generated-sources/aapt
RES=() PKGS=()
for aar in $T/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar/$name
  unzip -q -o "$aar" -d "$dir"
  # androidx.test's AARs come with Robolectric: their classes belong to the tests only
  case "$name" in monitor-*|espresso-*|core-1.[0-9]*-test*) out=$T/test-classes ;; *) out=$T/classes ;; esac
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$out" -x 'META-INF/*' 2>/dev/null || true
  done
  if [ -d "$dir/res" ]; then
    for f in "$dir"/res/values*/*.xml; do
      [ -f "$f" ] || continue
      sed -i -E -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
                -e '/<declare-styleable/,/<\/declare-styleable>/{s#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g;s#(<attr name="android:[^"]*")\s+format="[^"]*"#\1#g}' \
        -e '/<attr name="android:lStar"/d' "$f"
    done
    RES+=(-S "$dir/res")
  fi
  if [ -s "$dir/R.txt" ]; then
    PKGS+=("$(sed -n -E 's/.*package="([^"]*)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -I $FRAMEWORK \
  -S src/main/res "${RES[@]}" -A src/main/assets \
  -J $T/generated-sources/aapt \
  --extra-packages "$(IFS=:; echo "${PKGS[*]}")" \
  -F $T/resources.apk
# the committed cosmos/android/R.java is the one that the code compiles against
rm -f $T/generated-sources/aapt/cosmos/android/R.java
