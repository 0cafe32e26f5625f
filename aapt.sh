#!/bin/sh
# Build step, run by Maven with the target folder: unpacks each AAR that Maven copied to
# target/aars, puts its classes into target/classes, and makes R.java and the resource APK
# with Debian's aapt from the app's and the AARs' resources.
set -e
root=$(pwd)
target=$1
mkdir -p "$target/classes" "$target/generated-sources/r"
for aar in "$target"/aars/*.aar; do
  dir=${aar%.aar}
  mkdir -p "$dir"
  (cd "$dir" && jar xf "$aar")
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then (cd "$target/classes" && jar xf "$jar"); fi
  done
done
rm -rf "$target/classes/META-INF"
cd "$target/aars"
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk -S "$root/src/main/res" $(printf -- '-S %s ' */res) \
  --extra-packages "$(sed -n 's/.*package="\([^"]*\)".*/\1/p' */AndroidManifest.xml | paste -sd: -)" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"
