#!/usr/bin/env bash
# Unpacks the Android libraries (AARs) that Ivy and Maven fetched, puts their classes on the class
# path and links the app's resources with theirs into R classes and a resource APK with Debian's aapt.
# Maven runs it in generate-sources:  tools/prepare-android.sh <build directory>
set -euo pipefail
cd "$(dirname "$0")/.."
target=$1
framework=/usr/share/android-framework-res/framework-res.apk

# Each AAR is unpacked in a folder of its own name.
for aar in "$target"/aar/*/*.aar "$target"/test-aar/*.aar; do
  rm -rf "${aar%.aar}" && mkdir "${aar%.aar}"
  (cd "${aar%.aar}" && jar xf "$aar")
done

# Classes of the app's libraries go to target/classes, those of Robolectric's AARs to test-classes.
unpack_jars() {
  local dest=$1; shift
  mkdir -p "$dest"
  for jar in "$@"; do (cd "$dest" && jar xf "$jar"); done
  find "$dest" \( -name module-info.class -o -path '*/META-INF/*.SF' -o -path '*/META-INF/*.RSA' \
    -o -path '*/META-INF/*.DSA' -o -path '*/META-INF/*.EC' \) -delete
}
mapfile -t main_jars < <(find "$(realpath "$target/aar")" -name '*.jar')
mapfile -t test_jars < <(find "$(realpath "$target/test-aar")" -name '*.jar')
unpack_jars "$target/classes" "${main_jars[@]}"
unpack_jars "$target/test-classes" "${test_jars[@]}"

# aapt v1 knows neither the <id name="x"/> shorthand nor android:attr/lStar (API 31), which the
# AARs use: the first is rewritten, the second comes from a tiny framework APK that declares it.
find "$target"/aar/*/*/res -path '*/values*/*.xml' -exec \
  sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
lstar=$target/lstar
mkdir -p "$lstar/res/values"
echo '<manifest package="android"/>' > "$lstar/AndroidManifest.xml"
cat > "$lstar/res/values/public.xml" <<'XML'
<resources>
    <attr name="lStar" format="float" />
    <public type="attr" name="lStar" id="0x01010647" />
</resources>
XML
aapt package -f -x -M "$lstar/AndroidManifest.xml" -S "$lstar/res" -F "$lstar/lstar.apk"

resources=(-S src/main/res -S stubs/res)
packages=()
for dir in "$target"/aar/*/*/; do
  [ -d "$dir/res" ] && resources+=(-S "$dir/res")
  [ -s "$dir/R.txt" ] && packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)")
done
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework" \
  -I "$lstar/lstar.apk" "${resources[@]}" -J "$target/generated-sources/r" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -F "$target/app.apk"
