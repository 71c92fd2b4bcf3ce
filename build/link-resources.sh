#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied into target/aars, puts their classes where javac and
# the tests see them, and links the app's resources with theirs through Debian's aapt (R and the .ap_).
set -euo pipefail
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar-unpacked" "$T/generated-sources/r"
mkdir -p "$T/aar-unpacked" "$T/generated-sources/r" "$T/classes" "$T/test-classes"
res_args=(); packages=()
for scope in main test; do
    classes_dir="$T/classes"; [ "$scope" = test ] && classes_dir="$T/test-classes"
    for aar in "$T/aars/$scope"/*.aar; do
        [ -e "$aar" ] || continue
        dir="$T/aar-unpacked/$(basename "$aar" .aar)"
        unzip -q -o "$aar" -d "$dir"
        [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$classes_dir" -x 'META-INF/*' > /dev/null
        [ "$scope" = test ] && continue
        if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
            # aapt 1 does not read <id name="x"/> in values files
            find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
            res_args+=(-S "$dir/res")
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
        fi
    done
done
extra=$(IFS=:; echo "${packages[*]}")
echo "${res_args[*]}" > "$T/aar-res-args.txt"; echo "$extra" > "$T/aar-packages.txt"
aapt package -f -m -J "$T/generated-sources/r" -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    --auto-add-overlay --extra-packages "$extra" -I "$FRAMEWORK" -A src/main/assets -F "$T/btfiletransfer.ap_"
# Robolectric reads the linked resources and the manifest from here
mkdir -p "$T/test-classes/com/android/tools"
root=$(pwd)
cat > "$T/test-classes/com/android/tools/test_config.properties" <<CONF
android_resource_apk=$root/$T/btfiletransfer.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$root/src/main/assets
android_custom_package=my.mobi.android.apps4u.btfiletransfer
CONF
