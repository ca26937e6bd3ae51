"""Rewrites an unpacked AAR's res/ into the form Debian's aapt (1.x) reads: <id> tags as
<item type="id">, forward @id references as @+id, no format on android: attributes, and each attribute listed once per declare-styleable."""
import re, sys, pathlib
for f in pathlib.Path(sys.argv[1]).glob('values*/*.xml'):
    s = f.read_text(encoding='utf-8')
    t = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', s)
    t = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"', r'<attr name="\1"', t)
    def dedupe(m):
        seen = set()
        def one(a):
            if a.group(1) in seen: return ''
            seen.add(a.group(1)); return a.group(0)
        return re.sub(r'<attr [^>]*?name="([^"]+)"[^>]*/>', one, m.group(0))
    t = re.sub(r'<declare-styleable[^>]*>.*?</declare-styleable>', dedupe, t, flags=re.S)
    if t != s: f.write_text(t, encoding='utf-8')
for f in pathlib.Path(sys.argv[1]).glob('layout*/*.xml'):
    s = f.read_text(encoding='utf-8')
    t = s.replace('"@id/', '"@+id/')
    if t != s: f.write_text(t, encoding='utf-8')
