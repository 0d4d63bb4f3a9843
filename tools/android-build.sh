#!/usr/bin/env bash
# Android steps Maven has no plugin for here: unpack the AARs' classes onto the class paths,
# make the R classes and the packaged resources with Debian's aapt, and tell Robolectric where they are.
# Called by pom.xml: `stale` (initialize), `main` (generate-sources), `test` (process-test-resources).
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

unpack() { # $1 aar, $2 where its classes go
  local aar=$1 dir=$T/aar-unpacked/$(basename "$1" .aar)
  [ -d "$dir" ] && return 0
  mkdir -p "$dir"; unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d "$2" -x 'META-INF/*' 2>/dev/null || [ $? -eq 11 ]; fi
  done
  if [ -d "$dir/res/values" ]; then # aapt v1 reads neither <id name=".."/> nor format= on android: attrs in styleables
    sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' "$dir"/res/values*/*.xml
    perl -0pi -e 's{(<declare-styleable\b.*?</declare-styleable>)}{ (my $s = $1) =~ s/<attr\s+format="[^"]*"\s+(name="android:)/<attr $1/g; $s =~ s/(<attr name="android:[^"]*")\s+format="[^"]*"/$1/g; $s }gse' "$dir"/res/values*/*.xml
  fi
}

case "$1" in
stale)
  if [ -f $T/aar/.stamp ] && [ pom.xml -nt $T/aar/.stamp ]; then
    rm -rf $T/aar $T/aar-unpacked $T/classes $T/test-classes $T/generated-sources/r
  fi
  mkdir -p $T/aar; touch $T/aar/.stamp ;;
main)
  mkdir -p $T/classes $T/generated-sources/r $T/generated-res/ids/values
  res=(-S src/main/res); pkgs=()
  for aar in $T/aar/main/*.aar; do
    unpack "$aar" $T/classes
    dir=$T/aar-unpacked/$(basename "$aar" .aar)
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    if [ -s "$dir/R.txt" ]; then
      pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
  done
  { echo '<?xml version="1.0" encoding="utf-8"?>'; echo '<resources>'
    grep -rhoE '@\+?id/[A-Za-z0-9_]+' src/main/res $T/aar-unpacked/*/res 2>/dev/null | sed -E 's#@\+?id/##' | sort -u |
      sed 's#.*#  <item type="id" name="&"/>#'
    echo '</resources>'; } > $T/generated-res/ids/values/ids.xml
  res+=(-S $T/generated-res/ids)
  assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
  extra=$(IFS=:; echo "${pkgs[*]}")
  aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -I $FRAMEWORK \
    "${res[@]}" "${assets[@]}" --extra-packages "$extra" -J $T/generated-sources/r -F $T/resources.ap_ ;;
test)
  mkdir -p $T/test-classes/com/android/tools
  for aar in $T/aar/test/*.aar; do
    [ -f "$T/aar/main/$(basename "$aar")" ] || unpack "$aar" $T/test-classes
  done
  here=$(pwd)
  { echo "android_resource_apk=$here/$T/resources.ap_"
    echo "android_merged_manifest=$here/src/main/AndroidManifest.xml"
    [ -d src/main/assets ] && echo "android_merged_assets=$here/src/main/assets"
    echo "android_custom_package=com.android.stock"; } > $T/test-classes/com/android/tools/test_config.properties ;;
esac
