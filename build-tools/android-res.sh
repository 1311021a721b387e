#!/bin/sh
# Unpacks the AARs that maven-dependency-plugin copied to target/aar (their classes go on the class
# path, their res/ into aapt), then runs aapt: R classes for the app and every R package the code
# and the libraries use, and the resource apk (res + assets) that Robolectric reads.
set -e
FRAMEWORK="${1:-/usr/share/android-framework-res/framework-res.apk}"
T=target
GEN=$T/generated-sources/aapt
mkdir -p $T/classes $T/aar/test-classes $T/aar/x $T/aapt $GEN
EXTRA="com.zenvatix.siobase.components:com.zenvatix.siobase.common:com.zenvatix.siobase.data:com.zenvatix.siobase.gateway:com.zenvatix.siodroid.exporters:com.zenvatix.siodroid.fiscalization:com.viewpagerindicator"
LIBRES=""
unpack() { # aar, classes destination
  name=$(basename "$1" .aar)
  dir=$T/aar/x/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && (cd "$dir" && jar xf "$OLDPWD/$1")
  fi
  if [ -f "$dir/classes.jar" ]; then (cd "$2" && jar xf "$OLDPWD/$dir/classes.jar") && rm -rf "$2/META-INF"; fi
}
for aar in $T/aar/main/*.aar; do
  [ -f "$aar" ] || continue
  unpack "$aar" $T/classes
  dir=$T/aar/x/$(basename "$aar" .aar)
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    LIBRES="$LIBRES -S $dir/res"
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && EXTRA="$EXTRA:$pkg"
  fi
done
for aar in $T/aar/test/*.aar; do
  [ -f "$aar" ] || continue
  unpack "$aar" $T/aar/test-classes
done
ASSETS=""
[ -d src/main/assets ] && ASSETS="-A src/main/assets"
# The merged manifest (the one Robolectric reads): the installed package is the build's application
# id (BuildConfig.APPLICATION_ID), as are ${applicationId} placeholders; R stays in the manifest's package.
PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' src/main/AndroidManifest.xml | head -1)
APPID=$(sed -n 's/.*APPLICATION_ID = "\([^"]*\)".*/\1/p' src/main/java/com/zenvatix/siodroid/BuildConfig.java)
sed -e "s/package=\"$PKG\"/package=\"$APPID\"/" -e "s/\${applicationId}/$APPID/g" src/main/AndroidManifest.xml > $T/aapt/AndroidManifest.xml
aapt package -f -m --auto-add-overlay -M $T/aapt/AndroidManifest.xml -S src/main/res $LIBRES $ASSETS \
  -I "$FRAMEWORK" -J $GEN --custom-package "$PKG" --extra-packages "$EXTRA" -F $T/aapt/resources.ap_
