#!/usr/bin/env bash
# Maven's generate-sources step: unpacks the AARs that maven-dependency-plugin copied to target/aar,
# puts their classes where javac and surefire look, and links the app's and the AARs' resources
# with Debian's aapt into R.java and the resource APK that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")"
unpack() { # $1: folder of .aar files, $2: class output folder
  mkdir -p "$2"
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    [ "$1" = target/aar/test ] && [ -e "target/aar/main/${aar##*/}" ] && continue
    d="${aar%.aar}"; rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$aar" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$2" -x 'META-INF/*' 2>/dev/null || true
    for jar in "$d"/libs/*.jar; do [ -e "$jar" ] && unzip -q -o "$jar" -d "$2" -x 'META-INF/*' 2>/dev/null || true; done
  done
  true
}
unpack target/aar/main target/classes
unpack target/aar/test target/test-classes

# Same meaning, aapt v1 syntax, in the unpacked copies only.
find target/aar/main -path '*/res/values*' -name '*.xml' -print0 | xargs -0 -r perl -0pi -e '
  s#<id\s+name="([^"]+)"\s*/>#<item type="id" name="$1"/>#g;
  s#<attr\s+format="[^"]*"\s+name="(android:[^"]+)"#<attr name="$1"#g;
  s#<attr\s+name="(android:[^"]+)"\s+format="[^"]*"#<attr name="$1"#g;
  s#<dimen\s+name="([^"]+)">\s*([-0-9.]+%p?)\s*</dimen>#<item name="$1" type="dimen" format="fraction">$2</item>#g;'
find target/aar/main -path '*/res/*' ! -path '*/res/values*' -name '*.xml' -print0 | xargs -0 -r perl -pi -e 's#"\@id/#"\@+id/#g'

res=(); pkgs=()
for d in target/aar/main/*/; do
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] || continue
  res+=(-S "$d/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
mkdir -p target/generated-sources/r target/android
cp src/main/AndroidManifest.xml target/android/AndroidManifest.xml
aapt package -f -m --auto-add-overlay --no-crunch -0 arsc \
  -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res "${res[@]}" -A src/main/assets \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J target/generated-sources/r -F target/android/resources.ap_
