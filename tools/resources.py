#!/usr/bin/env python3
"""Build step (run by Maven at generate-sources): unpacks the AAR libraries, compiles the
resources with Debian's aapt and writes the R classes and Robolectric's test config."""
import os, re, shutil, subprocess, sys, zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
T = os.path.join(ROOT, 'target')
AARS, UNPACKED = os.path.join(T, 'aars'), os.path.join(T, 'aar')
CLASSES, TEST_CLASSES = os.path.join(T, 'classes'), os.path.join(T, 'test-classes')
GEN = os.path.join(T, 'generated-sources', 'r')
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
MANIFEST = os.path.join(ROOT, 'src', 'main', 'AndroidManifest.xml')
TEST_ONLY = ('androidx.test',)


def unpack(aar):
    name = os.path.basename(aar)[:-4]
    out = os.path.join(UNPACKED, name)
    shutil.rmtree(out, ignore_errors=True)
    with zipfile.ZipFile(aar) as z:
        z.extractall(out)
    dest = TEST_CLASSES if name.startswith(TEST_ONLY) else CLASSES
    jars = [os.path.join(out, 'classes.jar')]
    libs = os.path.join(out, 'libs')
    if os.path.isdir(libs):
        jars += [os.path.join(libs, j) for j in os.listdir(libs) if j.endswith('.jar')]
    for jar in jars:
        if os.path.exists(jar):
            with zipfile.ZipFile(jar) as z:
                for n in z.namelist():
                    if n.startswith('META-INF/') and not n.endswith('.kotlin_module'):
                        continue
                    z.extract(n, dest)
    res = os.path.join(out, 'res')
    if os.path.isdir(res) and os.listdir(res):
        fix_res(res)
    package = re.search(r'package="([^"]+)"', open(os.path.join(out, 'AndroidManifest.xml')).read()).group(1)
    return out, package


def fix_res(res):
    """AAPT v1 quirks in library resources, rewritten in the unpacked copies only."""
    for folder in os.listdir(res):
        for f in os.listdir(os.path.join(res, folder)):
            if not f.endswith('.xml'):
                continue
            p = os.path.join(res, folder, f)
            s = open(p, encoding='utf-8').read()
            t = s
            if folder.startswith('values'):
                t = re.sub(r'<id name=', '<item type="id" name=', t)
                t = re.sub(r'<attr format="[^"]*" (name="android:[^"]+")', r'<attr \1', t)
                t = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]*"', r'\1', t)
            else:
                t = t.replace('"@id/', '"@+id/')
            if t != s:
                open(p, 'w', encoding='utf-8').write(t)


def symbols(path):
    table = {}
    for line in open(path):
        parts = line.split(' ', 3)
        if len(parts) == 4:
            table[(parts[1], parts[2])] = (parts[0], parts[3].strip())
    return table


def write_r(package, names, values):
    types = {}
    for (typ, name) in names:
        if (typ, name) in values:
            types.setdefault(typ, []).append((name,) + values[(typ, name)])
    d = os.path.join(GEN, *package.split('.'))
    os.makedirs(d, exist_ok=True)
    with open(os.path.join(d, 'R.java'), 'w') as f:
        f.write('package %s;\n\npublic final class R {\n' % package)
        for typ in sorted(types):
            f.write('  public static final class %s {\n' % typ)
            for name, kind, value in types[typ]:
                f.write('    public static final %s %s = %s;\n' % (kind, name, value.replace('{', 'new int[]{')
                                                                  if kind == 'int[]' else value))
            f.write('  }\n')
        f.write('}\n')


def main():
    os.makedirs(CLASSES, exist_ok=True)
    os.makedirs(TEST_CLASSES, exist_ok=True)
    shutil.rmtree(GEN, ignore_errors=True)
    os.makedirs(GEN)
    libs = [unpack(os.path.join(AARS, a)) for a in sorted(os.listdir(AARS)) if a.endswith('.aar')]
    assets = os.path.join(T, 'assets')
    os.makedirs(assets, exist_ok=True)
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', MANIFEST, '-I', FRAMEWORK,
           '-S', os.path.join(ROOT, 'src', 'main', 'res')]
    for out, _ in libs:
        if os.path.isdir(os.path.join(out, 'res')) and not os.path.basename(out).startswith(TEST_ONLY):
            cmd += ['-S', os.path.join(out, 'res')]
    cmd += ['-A', assets, '-J', GEN, '-F', os.path.join(T, 'resources.ap_'), '--output-text-symbols', T]
    r = subprocess.run(cmd)
    if r.returncode:
        sys.exit(r.returncode)
    values = symbols(os.path.join(T, 'R.txt'))
    for out, package in libs:
        rtxt = os.path.join(out, 'R.txt')
        if os.path.exists(rtxt) and package != 'com.garlevio.bojafarmstayhotel':
            write_r(package, symbols(rtxt).keys(), values)
    cfg = os.path.join(TEST_CLASSES, 'com', 'android', 'tools')
    os.makedirs(cfg, exist_ok=True)
    with open(os.path.join(cfg, 'test_config.properties'), 'w') as f:
        f.write('android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n'
                % (MANIFEST, os.path.join(T, 'resources.ap_'), 'com.garlevio.bojafarmstayhotel'))


main()
