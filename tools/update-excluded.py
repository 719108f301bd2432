#!/usr/bin/env python3
"""Finds the source files that do not compile yet and rewrites excluded-sources.txt.

Compiles (mvn compile), adds every file the compiler reports an error in to the list, together
with the files that use a class declared only in such a file, and repeats until the build
compiles. Run from the project root:  python3 tools/update-excluded.py [--retry] [mvn args...]
--retry first takes every "does not compile" line off the list, so that mended files come in;
--retry-uses takes only the "uses" lines off and lists no users ahead (slower, but exact).
"""
import os, re, subprocess, sys

LIST = "excluded-sources.txt"
SRC = "src/main/java"
ERR = re.compile(r"(?:file://)?/\S*?/target/build-src/(\S+?\.(?:kt|java))(?::|:\[)(\d+)[,:](\d+)\]?:? (.*)")
DECL = re.compile(r"^(?:public |internal |private |protected |abstract |open |final |data |sealed |enum |annotation |inline |value |static |fun )*"
                  r"(?:class|interface|object|enum|@interface) (\w+)", re.M)
CRASH = re.compile(r"File being compiled: /\S*?/target/build-src/(\S+?\.kt)")
PKG = re.compile(r"^\s*package ([\w.]+)", re.M)


def read_list():
    entries = {}
    if os.path.exists(LIST):
        for line in open(LIST, encoding="utf-8"):
            path, _, reason = line.rstrip("\n").partition("#")
            if path.strip():
                entries[path.strip()] = reason.strip()
    return entries


def write_list(entries):
    with open(LIST, "w", encoding="utf-8") as f:
        for path in sorted(entries):
            f.write(f"{path}  # {entries[path]}\n")


def declarations(path):
    text = open(os.path.join(SRC, path), encoding="utf-8", errors="replace").read()
    m = PKG.search(text)
    pkg = m.group(1) if m else ""
    imports = set(re.findall(r"^\s*import (?:static )?([\w.]+)", text, re.M))
    # Words in comments and string literals name no class that the file uses.
    code = re.sub(r'"(?:\\.|[^"\\\n])*"', '""', text)  # first, so that "http://" starts no comment
    code = re.sub(r"//[^\n]*", "", re.sub(r"/\*.*?\*/", "", code, flags=re.S))
    return pkg, imports, set(re.findall(r"\w+", code)), {f"{pkg}.{n}" for n in DECL.findall(text)}


def closure(entries, new):
    """Files that use a class whose only declaration is in an excluded file."""
    files = [os.path.relpath(os.path.join(d, f), SRC) for d, _, fs in os.walk(SRC) for f in fs
             if f.endswith((".kt", ".java"))]
    info = {f: declarations(f) for f in files}
    excluded, added, frontier = set(entries), {}, list(new)
    while frontier:
        provided = set().union(*(info[f][3] for f in files if f not in excluded))
        gone = {fq: f for f in frontier for fq in info[f][3] if fq not in provided}
        frontier = []
        for f in files:
            if f in excluded:
                continue
            pkg, imports, words, _ = info[f]
            for fq, owner in gone.items():
                owner_pkg, name = fq.rsplit(".", 1)
                if fq in imports or (owner_pkg == pkg and name in words):
                    excluded.add(f)
                    added[f] = f"uses {name} of {owner}"
                    frontier.append(f)
                    break
    return added


def main():
    args = sys.argv[1:]
    entries = read_list()
    if args[:1] == ["--retry"]:
        args = args[1:]
        entries = {p: r for p, r in entries.items() if not r.startswith(("does not compile", "uses "))}
        write_list(entries)
    ahead = True
    if args[:1] == ["--retry-uses"]:
        args, ahead = args[1:], False
        entries = {p: r for p, r in entries.items() if not r.startswith("uses ")}
        write_list(entries)
    rounds = 0
    while True:
        rounds += 1
        res = subprocess.run(["mvn", "-B", "-o", "compile", *args], capture_output=True, text=True)
        log = res.stdout + res.stderr
        open("target/update-excluded.log", "w").write(log)
        if res.returncode == 0:
            print(f"compiles after {rounds} round(s); {len(entries)} files listed")
            return 0
        new = {}
        for m in ERR.finditer(log):
            path = m.group(1)
            if path not in entries and path not in new and os.path.exists(os.path.join(SRC, path)):
                new[path] = "does not compile yet: " + m.group(4).strip().replace("#", "")[:140]
        for m in CRASH.finditer(log):
            if m.group(1) not in entries:
                new[m.group(1)] = "does not compile yet: the compiler crashes on it"
        if not new:
            sys.stdout.write(log[-4000:])
            print("build fails with no error in a listed source file: see target/update-excluded.log")
            return 1
        entries.update(new)
        dep = closure(entries, list(new)) if ahead else {}
        entries.update(dep)
        write_list(entries)
        print(f"round {rounds}: {len(new)} files with errors, {len(dep)} files using them; {len(entries)} listed", flush=True)


if __name__ == "__main__":
    sys.exit(main())
