#!/usr/bin/env bash
# Build step run by Maven in generate-sources (pom.xml: exec android-build):
#  1. copies the sources that compile (less the exclusion list) to target/main-src (src/main/java, stubs/firebase)
#     and target/test-src (src/test/java, stubs/backend);
#  2. unpacks the classes of every AAR (Maven puts none on a class path) into target/classes, test-only ones into
#     target/test-classes;
#  3. runs Debian's aapt over the app's res and every AAR's res (mended copies: aapt 1 and API 29), making the R classes
#     and the resource package that Robolectric loads (com/android/tools/test_config.properties).
set -euo pipefail
cd "$(dirname "$0")"
T=target
FW=/usr/share/android-framework-res/framework-res.apk

rm -rf $T/main-src $T/test-src && mkdir -p $T/main-src $T/test-src $T/classes $T/test-classes
read -r -d '' -a excludes <<<"$1" || true
copy_src() { # DIR DEST PREFIX: copies DIR's sources to DEST unless PREFIX+path matches an exclusion
  [[ -d $1 ]] || return 0
  (cd "$1" && find . -type f \( -name '*.kt' -o -name '*.java' \) | sed 's|^\./||') | while read -r f; do
    for p in "${excludes[@]}"; do [[ $3$f == $p ]] && continue 2; done
    mkdir -p "$2/$(dirname "$f")"; cp "$1/$f" "$2/$f"
  done
}
copy_src src/main/java $T/main-src ""
copy_src stubs/firebase $T/main-src stubs/firebase/
copy_src src/test/java $T/test-src ""
copy_src stubs/backend $T/test-src stubs/backend/

key=$( (ls $T/aars/all; find src/main/res src/main/AndroidManifest.xml android-build.sh -type f -printf '%p %T@\n') | md5sum)
if [[ "$(cat $T/android.key 2>/dev/null)" != "$key" ]]; then
  rm -rf $T/aar-x $T/r-gen && mkdir -p $T/aar-x $T/r-gen
  for aar in $T/aars/all/*.aar; do
    name=$(basename "$aar" .aar); x=$T/aar-x/$name
    unzip -q -o "$aar" -d "$x"
    dest=$T/test-classes; [[ -f $T/aars/main/$name.aar ]] && dest=$T/classes
    for j in "$x"/classes.jar "$x"/libs/*.jar; do
      if [[ -f $j ]]; then unzip -q -o "$j" -d "$dest" || [[ $? == 11 ]]; fi
    done
  done
  aapt dump resources $FW | sed -nE 's/.*spec resource 0x[0-9a-f]+ android:([a-z]+)\/([^:]+):.*/\1\/\2/p' > $T/fw-res.txt
  python3 - "$T" <<'EOF'
import os, re, sys, glob, shutil, xml.etree.ElementTree as ET
T = sys.argv[1]
fw = set(open(f'{T}/fw-res.txt').read().split())
attrs = {r.split('/', 1)[1] for r in fw if r.startswith('attr/')}
A = '{http://schemas.android.com/apk/res/android}'
REF = re.compile(r'[@?]android:(?:([a-z]+)/)?([\w.]+)')
def known(v):
    for m in REF.finditer(v or ''):
        typ, name = m.group(1) or 'attr', m.group(2)
        if f'{typ}/{name.replace(".", "_")}' not in fw and f'{typ}/{name}' not in fw: return False
    return True
local = set()
macros = {}
for path in glob.glob(f'{T}/aar-x/*/res/values*/*.xml'):
    for m in ET.parse(path).getroot().iter('macro'): macros[m.get('name')] = (m.text or '').strip()
def sub(v):
    for _ in range(5):
        if v and '@macro/' in v: v = re.sub(r'@macro/(\w+)', lambda m: macros.get(m.group(1), m.group(0)), v)
    return v
def mend(el, parent, in_styleable):
    if el.text: el.text = sub(el.text)
    for k in list(el.attrib):
        el.attrib[k] = re.sub(r'^@id/', '@+id/', sub(el.attrib[k]))
        if (k.startswith(A) and k[len(A):] not in attrs) or not known(el.attrib[k]):
            if k == 'parent' or k == 'name' and el.tag in ('item', 'attr'): continue
            del el.attrib[k]
    seen = set()
    for child in list(el):
        name = child.get('name', '')
        if in_styleable:
            if name in seen: el.remove(child); continue
            seen.add(name)
            if name.startswith('android:'): child.attrib.pop('format', None)
        if child.tag == 'attr' and name.startswith('android:') and name[8:] not in attrs:
            if el.tag == 'declare-styleable': local.add(name[8:]); child.set('name', 'android_' + name[8:]); child.attrib.pop('format', None); continue
            el.remove(child); continue
        if child.tag == 'dimen' and (child.text or '').endswith('%'): child.text = '0dp'  # no fractions in aapt 1
        if child.tag == 'item' and name.startswith('android:') and name[8:] not in attrs or not known(child.text):
            el.remove(child); continue
        if child.tag == 'id': child.tag = 'item'; child.set('type', 'id')
        if child.tag in ('macro', 'overlayable', 'staging-public-group', 'staging-public-group-final'): el.remove(child); continue
        mend(child, el, child.tag == 'declare-styleable')
for d in glob.glob(f'{T}/aar-x/*/res/*-v[3-9][0-9]'): shutil.rmtree(d)  # newer than API 29
for x in sorted(glob.glob(f'{T}/aar-x/*/res')):
    for path in glob.glob(f'{x}/*/*.xml'):
        for ev, (prefix, uri) in ET.iterparse(path, events=['start-ns']):
            if not re.match(r'ns\d+$', prefix): ET.register_namespace(prefix, uri)
        tree = ET.parse(path); root = tree.getroot()
        mend(root, None, False)
        tree.write(path, encoding='utf-8', xml_declaration=True)
os.makedirs(f'{T}/res-extra/values', exist_ok=True)
with open(f'{T}/res-extra/values/attrs.xml', 'w') as f:
    f.write('<resources>\n' + ''.join(f'  <attr name="android_{n}" format="reference|color|dimension|float|integer|boolean|string"/>\n' for n in sorted(local)) + '</resources>\n')
EOF
  pkgs=(); res=()
  for x in $T/aar-x/*; do
    [[ -d $x/res ]] && res+=(-S "$x/res")
    p=$(sed -nE 's/.*package="([^"]+)".*/\1/p' "$x/AndroidManifest.xml" | head -1)
    [[ -n $p && ( -d $x/res || -f $x/R.txt ) ]] && pkgs+=("$p")
  done
  sed 's#</application>#<activity android:name="androidx.activity.ComponentActivity" android:exported="true"/></application>#' \
    src/main/AndroidManifest.xml > $T/AndroidManifest.xml
  aapt package -f -m --auto-add-overlay --no-version-vectors -M $T/AndroidManifest.xml -I $FW \
    -S src/main/res "${res[@]}" -S $T/res-extra \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J $T/r-gen -F $T/resources.ap_
  rm -f $T/r-gen/com/qualevio/armada/R.java
  mkdir -p $T/test-classes/com/android/tools
  printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.qualevio.armada\n' \
    "$PWD/$T/AndroidManifest.xml" "$PWD/$T/resources.ap_" > $T/test-classes/com/android/tools/test_config.properties
  echo "$key" > $T/android.key
fi
cp -r $T/r-gen/. $T/main-src/
