#!/usr/bin/env bash
# Build step run by pom.xml (generate-sources), in place of Android's Gradle plugin:
# - jetifies rxlifecycle-components, which is built on the support library, to androidx;
# - puts the classes of every AAR that Maven copied to target/aar-files (target/test-aar-files
#   for the tests) on the class path, by unpacking them into target/classes (target/test-classes);
# - makes R for the app and for each library package, and the resource APK that Robolectric
#   loads, with Debian's aapt against Debian's framework-res.apk (API 29).
# Argument: the class path of jetifier-processor.
set -euo pipefail
t=target
rm -rf $t/aars $t/test-aars

rxlifecycle=$(ls $t/aar-files/rxlifecycle-components-*.aar)
java -cp "$1" tools/Jetify.java "$rxlifecycle" $t/jetified.aar
mv $t/jetified.aar "$rxlifecycle"

unpack() { # AAR files, AAR folder, class folder
  for file in "$1"/*.aar; do
    aar=$2/$(basename "$file" .aar)
    mkdir -p "$aar" "$3"
    unzip -qo "$file" -d "$aar"
    for jar in "$aar"/classes.jar "$aar"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -qo "$jar" -x 'META-INF/*' -d "$3"; fi
    done
  done
}
unpack $t/aar-files $t/aars $t/classes
unpack $t/test-aar-files $t/test-aars $t/test-classes

resources=()
packages=()
for aar in $t/aars/*/; do
  if [ -d "$aar/res" ]; then resources+=(-S "$aar/res"); fi
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml")")
done
mkdir -p $t/generated-sources/r
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${resources[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -J $t/generated-sources/r -F $t/resources.ap_
