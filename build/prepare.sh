#!/bin/bash
# Runs before compiling (see pom.xml): unpacks the AARs that Maven copied into target/aars, makes
# R and the resource apk with aapt, and relocates the Kotlin Android Extensions plugin's classes
# to the unrelocated compiler that kotlin-maven-plugin runs.
set -e
cd "$(dirname "$0")/.."
t=target
res=() packages=()
for scope in main test; do
  out=$t/classes; [ $scope = test ] && out=$t/test-libs
  mkdir -p $out
  for aar in $(find $t/aars/$scope -name '*.aar'); do
    x=$t/aar/${aar#$t/aars/}; x=${x%.aar}
    rm -rf $x; mkdir -p $x; unzip -qo $aar -d $x
    for jar in $x/classes.jar $x/libs/*.jar; do
      if [ -f $jar ]; then unzip -qo $jar -d $out -x 'META-INF/*'; fi
    done
    if [ $scope = main ] && [ -d $x/res ]; then
      res+=(-S $x/res)
      packages+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $x/AndroidManifest.xml))
    fi
  done
done
mkdir -p $t/generated-sources/r
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
  -J $t/generated-sources/r -F $t/resources.ap_ --extra-packages "$(IFS=:; echo "${packages[*]}")"
java -cp $t/tools/asm.jar:$t/tools/asm-commons.jar build/Relocate.java \
  $t/tools/kotlin-android-extensions.jar $t/tools/android-extensions.jar
