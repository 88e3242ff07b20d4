#!/usr/bin/env bash
# Makes R (for the app and every other R package the code reads) and the resources apk that
# Robolectric reads, with Debian's aapt, from src/main/res and the unpacked AARs' res/.
# Also puts each AAR's classes.jar into target/classes. Called by the pom (generate-sources).
set -euo pipefail
base=$1 target=$2 framework=$3
gen=$target/generated-sources/r
packages=com.obnolio.dayima.v2:com.obnolio.controller:com.obnolio.libcore
res=(-S "$base/src/main/res")
for file in "$target"/aars/*.aar; do
	aar=${file%.aar}
	[ -d "$aar" ] && [ "$aar" -nt "$file" ] || { rm -rf "$aar"; mkdir -p "$aar"; (cd "$aar" && unzip -qo "$file"); }
	[ -f "$aar/classes.jar" ] && (cd "$target/classes" && unzip -qo "$aar/classes.jar" -x 'META-INF/*')
	for jar in "$aar"/libs/*.jar; do [ -f "$jar" ] && (cd "$target/classes" && unzip -qo "$jar" -x 'META-INF/*'); done
	if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
		res+=(-S "$aar/res")
		packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)
	fi
done
for file in "$target"/test-aars/*.aar; do
	[ -f "$file" ] && unzip -p "$file" classes.jar > "${file%.aar}.jar"
done
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
rm -rf "$gen" && mkdir -p "$gen"
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$base/src/main/AndroidManifest.xml" \
	-I "$framework" "${res[@]}" "${assets[@]}" -J "$gen" --extra-packages "$packages" \
	-F "$target/resources.ap_"
cat > "$target/generated-test-resources/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_resource_apk=$target/resources.ap_
android_custom_package=com.obnolio.ubaby
PROPS
