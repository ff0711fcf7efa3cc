#!/usr/bin/env python3
"""Makes the Android libraries (AARs) usable by Maven and aapt.

Maven serves them as AARs, and their POMs name their dependencies with no type, so Maven
would look for jars that are not served. For each AAR named below, and every AAR among their
dependencies, this fetches it, installs its classes.jar as that artifact's jar in the local
repository, and unpacks its res/ and manifest under target/aars/ for aapt.
"""
import os, re, shutil, subprocess, sys, tempfile, zipfile
import xml.etree.ElementTree as ET

ROOTS = [
    'com.android.support:appcompat-v7:28.0.0', 'com.android.support:design:28.0.0',
    'com.android.support:preference-v7:28.0.0', 'com.android.support:recyclerview-v7:28.0.0',
    'com.android.support:support-v4:28.0.0',
    'com.afollestad.material-dialogs:core:0.8.6.2',
    'me.zhanghai.android.materialprogressbar:library:1.1.7',
    'com.ogaclejapan.smarttablayout:library:1.6.1', 'com.sothree.slidinguppanel:library:3.0.0',
    'de.halfbit:pinned-section-listview:1.0.0',
    'com.readystatesoftware.systembartint:systembartint:1.0.3',
    'com.google.android.gms:play-services-location:15.0.1',
    'com.google.android.gms:play-services-ads-identifier:15.0.1',
    'androidx.test:monitor:1.8.0',
]
REPO = os.path.expanduser(os.environ.get('M2_REPO', '~/.m2/repository'))
TOP = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
OUT = os.path.join(TOP, 'target', 'aars')
NS = '{http://maven.apache.org/POM/4.0.0}'


def path(gav, ext):
    g, a, v = gav.split(':')
    return os.path.join(REPO, *g.split('.'), a, v, f'{a}-{v}.{ext}')


def fetch(gavs, ext):
    """Downloads the given artifacts of one type in one Maven run."""
    gavs = [x for x in gavs if not os.path.exists(path(x, ext))]
    if not gavs:
        return
    deps = ''.join(f'<dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>'
                   f'<type>{ext}</type><exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId>'
                   f'</exclusion></exclusions></dependency>' for g, a, v in (x.split(':') for x in gavs))
    with tempfile.TemporaryDirectory() as tmp:
        with open(os.path.join(tmp, 'pom.xml'), 'w') as f:
            f.write('<project xmlns="http://maven.apache.org/POM/4.0.0"><modelVersion>4.0.0</modelVersion>'
                    '<groupId>local</groupId><artifactId>fetch</artifactId><version>1</version>'
                    f'<dependencies>{deps}</dependencies></project>')
        subprocess.run(['mvn', '-q', '-B', '-Dstyle.color=never', '-f', os.path.join(tmp, 'pom.xml'), 'dependency:resolve'], check=True)


def pom_info(gav):
    root = ET.parse(path(gav, 'pom')).getroot()
    packaging = root.findtext(NS + 'packaging') or 'jar'
    deps = []
    for d in root.iter(NS + 'dependency'):
        scope = d.findtext(NS + 'scope') or 'compile'
        if scope in ('compile', 'runtime') and d.findtext(NS + 'optional') != 'true':
            v = re.sub(r'^\[([^,\]]*)[,\]].*$', r'\1', d.findtext(NS + 'version') or '')  # a range: its floor
            g = d.findtext(NS + 'groupId')
            if g == 'com.android.support':
                v = '28.0.0'  # the one version at which all the support parts used here are served
            deps.append(f'{g}:{d.findtext(NS + "artifactId")}:{v}')
    return packaging, deps


def main():
    seen, aars, frontier = set(), [], list(ROOTS)
    while frontier:
        fetch(frontier, 'pom')
        nxt = []
        for gav in frontier:
            seen.add(gav)
            packaging, deps = pom_info(gav)
            if packaging == 'aar' or gav in ROOTS and packaging != 'jar':
                aars.append(gav)
                nxt += [d for d in deps if d not in seen and d not in nxt and d not in frontier]
        frontier = nxt
    fetch(aars, 'aar')
    shutil.rmtree(OUT, ignore_errors=True)
    for gav in aars:
        a = gav.split(':')[1]
        dest = os.path.join(OUT, gav.replace(':', '_'))
        with zipfile.ZipFile(path(gav, 'aar')) as z:
            for name in z.namelist():
                if name.startswith('res/') or name == 'AndroidManifest.xml':
                    z.extract(name, dest)
            jar = path(gav, 'jar')
            if not os.path.exists(jar):
                with z.open('classes.jar') as src, open(jar, 'wb') as dst:
                    shutil.copyfileobj(src, dst)
        tracking = os.path.join(os.path.dirname(jar), '_remote.repositories')
        line = os.path.basename(jar) + '>='
        known = open(tracking).read().split('\n') if os.path.exists(tracking) else []
        if line not in known:
            with open(tracking, 'a') as f:
                f.write(line + '\n')
        for stale in (jar + '.lastUpdated',):
            if os.path.exists(stale):
                os.remove(stale)
    print('\n'.join(aars))


if __name__ == '__main__':
    main()
