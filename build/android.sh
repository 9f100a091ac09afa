#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into target/aar (classes into target/classes, or
# target/test-classes for test-only ones), then compiles the app's res/ with every AAR's res/
# through Debian's aapt into R for each package and the resource APK that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar/x" "$T/generated-sources/r"
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r" "$T/aar/x"

unpack_classes() { # aar, destination
	local x="$T/aar/x/$(basename "$1" .aar)"
	mkdir -p "$x"
	unzip -qo "$1" -d "$x"
	for jar in "$x/classes.jar" "$x"/libs/*.jar; do
		[ -f "$jar" ] && unzip -qqo "$jar" -d "$2" || true
	done
	return 0
}

res_args=(-S src/main/res)
packages=()
for aar in "$T"/aar/main/*.aar; do
	unpack_classes "$aar" "$T/classes"
	x="$T/aar/x/$(basename "$aar" .aar)"
	if [ -d "$x/res" ] && [ -n "$(ls -A "$x/res")" ]; then
		res_args+=(-S "$x/res")
		packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -1)")
	fi
done
for aar in "$T"/aar/test/*.aar; do
	[ -e "$T/aar/main/$(basename "$aar")" ] || unpack_classes "$aar" "$T/test-classes"
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res_args[@]}" \
	-I "$FRAMEWORK" -J "$T/generated-sources/r" --extra-packages "$extra" -F "$T/resources.ap_"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.garnobex.cool
EOF
