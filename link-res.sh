#!/usr/bin/env bash
# Run by Maven: unpacks the AARs in target/aar, puts their classes in target/classes, and links all
# resources with Debian's aapt into target/res.apk and target/r (R.java) for Robolectric.
set -e
cd target
mkdir -p r classes/com/android/tools
for aar in aar/*.aar; do
  dir=aar/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$dir"
  if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d classes; fi
  if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
    # Debian's aapt takes ids only as <item type="id">
    find "$dir/res" -name 'values*.xml' -exec sed -i 's/<id name=/<item type="id" name=/' {} +
    res="$res -S $dir/res"
    packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")"
  fi
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $res \
  -I /usr/share/android-framework-res/framework-res.apk -J r -F res.apk --extra-packages "${packages#:}"
printf 'android_resource_apk=%s/res.apk\nandroid_merged_manifest=%s/../src/main/AndroidManifest.xml\n' "$PWD" "$PWD" \
  > classes/com/android/tools/test_config.properties
