#!/usr/bin/env python3
"""Build step run by Maven (generate-sources): unpacks the AARs that Maven copied to target/aars,
puts their classes on the class path (target/classes) and compiles the app's and the libraries'
resources with Debian's aapt into target/resources.ap_ and an R class for each library package.
src/main/java/app/norrizo/R.java stays the app's R: a public.xml made from it pins those ids."""
import glob, os, re, shutil, subprocess, zipfile

T = 'target'
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
LSTAR = '0x01010647'  # android:lStar in android-all; aapt1's framework-res (API 29) lacks it

shutil.rmtree(f'{T}/aar', ignore_errors=True)
res_dirs, packages = [], set()
for aar in sorted(glob.glob(f'{T}/aars/*.aar')):
    d = f'{T}/aar/' + os.path.basename(aar)[:-4]
    zipfile.ZipFile(aar).extractall(d)
    for jar in [f'{d}/classes.jar'] + glob.glob(f'{d}/libs/*.jar'):
        if os.path.exists(jar):
            zipfile.ZipFile(jar).extractall(f'{T}/classes')
    packages.add(re.search(r'package="([^"]+)"', open(f'{d}/AndroidManifest.xml').read())[1])
    if not os.path.isdir(f'{d}/res') or not os.listdir(f'{d}/res'):
        continue
    for sub in os.listdir(f'{d}/res'):
        api = re.search(r'-v(\d+)$', sub)
        if api and int(api[1]) >= 30:
            shutil.rmtree(f'{d}/res/{sub}')
            continue
        for f in glob.glob(f'{d}/res/{sub}/*.xml'):
            s = open(f, encoding='utf-8').read()
            t = s.replace('<id name=', '<item type="id" name=').replace('<attr name="android:lStar"/>', '')
            if t != s:
                open(f, 'w', encoding='utf-8').write(t)
    res_dirs.append(f'{d}/res')

app = f'{T}/app-res'
shutil.rmtree(app, ignore_errors=True)
shutil.copytree('src/main/res', app)
public, kind = [], None
for line in open('src/main/java/app/norrizo/R.java'):
    m = re.search(r'static final class (\w+)', line)
    kind = m[1] if m else kind
    m = re.search(r'int (\w+) = (0x[0-9a-f]+);', line)
    if m:
        name = m[1].replace('_', '.') if kind == 'style' else m[1]
        public.append(f'  <public type="{kind}" name="{name}" id="{m[2]}"/>')
open(f'{app}/values/public.xml', 'w').write('<resources>\n' + '\n'.join(public) + '\n</resources>\n')

gen = f'{T}/generated-sources/r'
shutil.rmtree(gen, ignore_errors=True)
os.makedirs(gen)
cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
       '-M', 'src/main/AndroidManifest.xml', '-S', app]
for r in res_dirs:
    cmd += ['-S', r]
cmd += ['-I', FRAMEWORK, '-J', gen, '-F', f'{T}/resources.ap_',
        '--extra-packages', ':'.join(sorted(packages - {'app.norrizo'}))]
subprocess.run(cmd, check=True)
os.remove(f'{gen}/app/norrizo/R.java')

# Puts android:lStar back into ColorStateListItem, in id order, and renumbers the indexes after it.
for f in glob.glob(f'{gen}/**/R.java', recursive=True):
    s = open(f).read()
    m = re.search(r'(int\[\] ColorStateListItem = \{)([^}]*)\}', s)
    if not m:
        continue
    ids = [i.strip() for i in m[2].split(',') if i.strip()]
    at = sum(1 for i in ids if int(i, 16) < int(LSTAR, 16))
    ids.insert(at, LSTAR)
    s = s[:m.start(2)] + ', '.join(ids) + s[m.end(2):]
    s = re.sub(r'(int ColorStateListItem_\w+\s*=\s*)(\d+)',
               lambda k: k[1] + str(int(k[2]) + (int(k[2]) >= at)), s)
    s = s.replace('int ColorStateListItem_alpha', f'int ColorStateListItem_android_lStar={at};\n        public static final int ColorStateListItem_alpha', 1)
    open(f, 'w').write(s)
