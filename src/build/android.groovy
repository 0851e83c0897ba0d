// Android-on-Maven build step, run by gmavenplus (phase generate-sources) with the bindings
// project, session, log. Does, in order:
//   1. syncs the source roots minus the paths listed in ${android.compileExcludes} into
//      ${android.filteredSrc} (kotlinc and javac compile only that copy)
//   2. walks the transitive graph of the <type>aar</type> dependencies with Maven's resolver
//      (highest requested version wins, dependencyManagement pins win over that), unpacks every
//      AAR and puts each classes.jar, libs/*.jar and plain jar of the graph on the project's
//      compile/test class path
//      (AAR res is rewritten at unpack time for aapt v1 and for Debian's API-29 framework-res)
//   3. runs Debian's aapt (v1) over app + library resources, linked against ${android.frameworkRes}
//      -> resources.ap_, R.txt, app R; generates each library's R from its R.txt with the app's
//      final ids; compiles all R classes to target/aapt/r-classes (on the class path); writes
//      Robolectric's com/android/tools/test_config.properties as a generated test resource.
import java.nio.file.*
import java.util.zip.*
import javax.tools.ToolProvider
import org.apache.maven.artifact.DefaultArtifact as MavenArtifact
import org.apache.maven.artifact.handler.manager.ArtifactHandlerManager
import org.apache.maven.artifact.versioning.ComparableVersion
import org.apache.maven.model.Resource
import org.eclipse.aether.RepositorySystem
import org.eclipse.aether.artifact.DefaultArtifact
import org.eclipse.aether.graph.Exclusion
import org.eclipse.aether.resolution.ArtifactDescriptorRequest
import org.eclipse.aether.resolution.ArtifactDescriptorResult
import org.eclipse.aether.resolution.ArtifactRequest

long tStart = System.nanoTime()
def ms = { long t -> ((System.nanoTime() - t) / 1000000L) as long }
def props = new Properties()
props.putAll(project.properties)
props.putAll(session.userProperties)   // -D on the command line wins (e.g. -Dandroid.compileExcludes=...)
Path base = project.basedir.toPath()
Path target = Paths.get(project.build.directory)
Files.createDirectories(target.resolve('tmp'))   // java.io.tmpdir of the test JVM (see surefire argLine)
String aapt = props['android.aapt'] ?: 'aapt'
// project rule: aapt links against Debian's framework resources (apt-get install aapt android-framework-res)
Path fwApk = Paths.get(props['android.frameworkRes'] ?: '/usr/share/android-framework-res/framework-res.apk')
int fwApi = (props['android.frameworkApi'] ?: '29') as int
if (!Files.isRegularFile(fwApk)) throw new IllegalStateException("[android] ${fwApk} missing: apt-get install -y aapt android-framework-res")

// ------------------------------------------------------------------ 1. filtered sources
long t1 = System.nanoTime()
Path filtered = Paths.get(props['android.filteredSrc'])
List<Path> srcRoots = ['src/main/java', 'src/main/kotlin', 'stubs'].collect { base.resolve(it) }.findAll { Files.isDirectory(it) }
List<String> excludeLines = []
Path exclFile = props['android.compileExcludes'] ? Paths.get(props['android.compileExcludes']) : null
if (exclFile != null && Files.exists(exclFile)) {
    excludeLines = Files.readAllLines(exclFile).collect { it.replaceAll(/\s+#.*$/, '').trim() }.findAll { it && !it.startsWith('#') }*.replace('\\', '/')
}
Set<String> exactExcl = excludeLines.findAll { !(it.contains('*') || it.contains('?')) } as Set
List<PathMatcher> globExcl = excludeLines.findAll { it.contains('*') || it.contains('?') }
        .collect { FileSystems.default.getPathMatcher('glob:' + it) }
Set<String> kept = new HashSet<>()
int copied = 0, nExcluded = 0
srcRoots.each { Path root ->
    Files.walk(root).withCloseable { stream ->
        stream.filter { Files.isRegularFile(it) }.forEach { Path f ->
            String rel = root.relativize(f).toString().replace('\\', '/')
            if (exactExcl.contains(rel) || globExcl.any { it.matches(Paths.get(rel)) }) { nExcluded++; return }
            if (!kept.add(rel)) throw new IllegalStateException("duplicate source path in two roots: $rel")
            Path out = filtered.resolve(rel)
            // (copies keep the mtime only to the microsecond: compare milliseconds)
            if (!Files.exists(out) || Files.size(out) != Files.size(f) ||
                    Files.getLastModifiedTime(out).toMillis() != Files.getLastModifiedTime(f).toMillis()) {
                Files.createDirectories(out.parent)
                Files.copy(f, out, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES)
                copied++
            }
        }
    }
}
int deleted = 0
if (Files.isDirectory(filtered)) {
    Files.walk(filtered).withCloseable { s -> s.sorted(Comparator.reverseOrder()).toList() }.each { Path p ->
        if (Files.isRegularFile(p) && !kept.contains(filtered.relativize(p).toString().replace('\\', '/'))) {
            Files.delete(p); deleted++
        } else if (Files.isDirectory(p) && p != filtered && !Files.list(p).withCloseable { it.findAny().isPresent() }) {
            Files.delete(p)   // directory left empty
        }
    }
}
log.info("[android] sources: ${kept.size()} kept, ${nExcluded} excluded (${excludeLines.size()} patterns), " +
        "${copied} copied, ${deleted} removed -> ${filtered} (${ms(t1)} ms)")

// ------------------------------------------------------------------ 2. AAR graph
long t2 = System.nanoTime()
RepositorySystem system = session.container.lookup(RepositorySystem)
def rs = session.repositorySession
def repos = project.remoteProjectRepositories
def jarHandler = session.container.lookup(ArtifactHandlerManager).getArtifactHandler('jar')
def vcmp = { String a, String b -> new ComparableVersion(a).compareTo(new ComparableVersion(b)) }
def ga = { g, a -> "${g}:${a}".toString() }

// versions forced by <dependencyManagement>
Map<String, String> pins = [:]
project.dependencyManagement?.dependencies?.each { pins[ga(it.groupId, it.artifactId)] = it.version }
// what Maven already resolved itself (e.g. robolectric's tree, test scope) and the pom's own
// declarations: the graph below never adds a second copy of one of those modules
Map<String, Object> mavenArts = project.artifacts.findAll { it.artifactHandler.addedToClasspath }
        .collectEntries { [(ga(it.groupId, it.artifactId)): it] }
Set<String> declaredGas = project.dependencies.collect { ga(it.groupId, it.artifactId) } as Set
// Kotlin stdlib comes from the project's own kotlin-stdlib dependency
def skipGa = { String k -> k.startsWith('org.jetbrains.kotlin:kotlin-stdlib') }

class Req { String ga; String version; String scope; List<Exclusion> excl }
def scopeFor = { String sc -> sc in [null, '', 'compile', 'provided', 'runtime', 'system'] ? 'compile' : 'test' }
// roots: the pom's <type>aar</type> dependencies, plus AARs that Maven reached itself through jar
// dependencies (robolectric -> androidx.test:monitor, espresso-idling-resource), with their scope
List<Req> roots = project.dependencies.findAll { it.type == 'aar' }.collect { d ->
    new Req(ga: "${d.groupId}:${d.artifactId}", version: d.version, scope: scopeFor(d.scope),
            excl: d.exclusions.findAll { !(it.groupId == '*' && it.artifactId == '*') }
                    .collect { new Exclusion(it.groupId, it.artifactId, '*', '*') })
}
project.artifacts.findAll { it.type == 'aar' && !declaredGas.contains(ga(it.groupId, it.artifactId)) }.each {
    roots << new Req(ga: ga(it.groupId, it.artifactId), version: it.version, scope: scopeFor(it.scope), excl: [])
}
Map<String, ArtifactDescriptorResult> descCache = [:]
def descriptor = { String k, String v ->
    descCache.computeIfAbsent("$k:$v".toString()) {
        def (g, a) = k.split(':')
        system.readArtifactDescriptor(rs, new ArtifactDescriptorRequest(new DefaultArtifact(g, a, 'pom', v), repos, null))
    }
}
def isExcluded = { List<Exclusion> ex, String g, String a ->
    ex.any { (it.groupId == '*' || it.groupId == g) && (it.artifactId == '*' || it.artifactId == a) }
}
def plainVersion = { String v ->   // "[1.7.8]" -> 1.7.8 ; "[1.0,2.0)" -> 1.0 ; "1.2" -> 1.2
    if (!(v.startsWith('[') || v.startsWith('('))) return v
    v.replaceAll(/[\[\]()]/, '').split(',')*.trim().find { it } ?: v
}

Map<String, String> selected = [:]
Map<String, String> scopeOf = [:]
Map<String, String> extHint = [:]
LinkedHashSet<String> order = new LinkedHashSet<>()
int rounds = 0
while (true) {
    rounds++
    Map<String, String> want = [:]
    Map<String, String> constraint = [:]   // Gradle constraints, published as <dependencyManagement> in the POMs
    scopeOf.clear(); order.clear()
    Map<String, Set<String>> seen = [:]
    Deque<Req> queue = new ArrayDeque<>(roots)
    roots.each { want[it.ga] = want[it.ga] ? [want[it.ga], it.version].max(vcmp) : it.version; extHint[it.ga] = 'aar' }
    while (!queue.isEmpty()) {
        Req r = queue.poll()
        def s = seen.computeIfAbsent(r.ga) { new HashSet<String>() }
        if (s.contains(r.scope) || (r.scope == 'test' && s.contains('compile'))) continue
        s.add(r.scope)
        order.add(r.ga)
        if (scopeOf[r.ga] != 'compile') scopeOf[r.ga] = r.scope
        String v = pins[r.ga] ?: selected[r.ga] ?: r.version
        def d = descriptor(r.ga, v)
        d.managedDependencies.each { md ->
            String k = ga(md.artifact.groupId, md.artifact.artifactId)
            String cv = plainVersion(md.artifact.version)
            if (cv) constraint[k] = constraint[k] ? [constraint[k], cv].max(vcmp) : cv
        }
        d.dependencies.each { dep ->
            def art = dep.artifact
            if (dep.optional || !(dep.scope in ['compile', 'runtime', ''])) return
            if (isExcluded(r.excl, art.groupId, art.artifactId)) return
            String k = ga(art.groupId, art.artifactId)
            String dv = plainVersion(art.version)
            want[k] = want[k] ? [want[k], dv].max(vcmp) : dv
            if (art.extension == 'aar') extHint[k] = 'aar'
            queue.add(new Req(ga: k, version: dv, scope: r.scope,
                    excl: r.excl + dep.exclusions.collect { new Exclusion(it.groupId, it.artifactId, '*', '*') }))
        }
    }
    // highest wins: requested versions and constraints of the modules in the graph; pins win over both
    Map<String, String> next = want.collectEntries { k, v -> [(k): pins[k] ?: (constraint[k] ? [v, constraint[k]].max(vcmp) : v)] }
    if (next == selected || rounds >= 10) { selected = next; break }
    selected = next
}

// resolve files, unpack AARs, add to the class path
Path aarRoot = target.resolve('aar')
List<Map> libraries = []        // [package, res, rtxt] in priority order (nearest first)
int pomOnly = 0
// Maven re-filters project.artifacts from the resolved set before every mojo, so new entries must
// go into the resolved set (setResolvedArtifacts, at the end). Maven does not re-resolve later
// because the project's dependency list is unchanged.
List<MavenArtifact> addedArtifacts = []
def addToClasspath = { String g, String a, String v, String classifier, String scope, File f ->
    def art = new MavenArtifact(g, a, v, scope, 'jar', classifier, jarHandler)
    art.file = f
    art.resolved = true
    addedArtifacts << art
}
// public symbols of the framework aapt links against, e.g. "attr/theme" (read once, 0.2 s)
Set<String> fwSymbols = null
def fwHas = { String type, String name ->
    if (fwSymbols == null) {
        fwSymbols = new HashSet<>()
        def proc = new ProcessBuilder(aapt, 'dump', 'resources', fwApk.toString()).redirectErrorStream(true).start()
        proc.inputStream.eachLine { String l ->
            def m = l =~ /^\s*spec resource 0x\w+ android:(\w+\/[\w.]+): flags=0x(\w+)/
            if (m.find() && (Long.parseLong(m.group(2), 16) & 0x40000000L)) fwSymbols << m.group(1)   // SPEC_PUBLIC
        }
        if (proc.waitFor() != 0 || fwSymbols.isEmpty()) throw new IllegalStateException("[android] aapt dump resources ${fwApk} failed")
    }
    fwSymbols.contains("${type}/${name}".toString())
}
def fwMissing = { String text ->   // @android:type/x, ?android:attr/x, ?android:x that the framework lacks
    text.findAll(/[@?]android:(?:(\w+)\/)?([\w.]+)/) { m -> fwHas(m[1] ?: 'attr', m[2]) ? null : "${m[1] ?: 'attr'}/${m[2]}".toString() }.findAll()
}
// AARs are built by aapt2 against API 34/35. Rewritten at unpack time for aapt v1 + the API-29 framework
// (Robolectric still runs sdk=35 against that apk; target/aar/api-fixups.txt lists what was lost):
//  res/<dir>-vNN with NN > ${android.frameworkApi} -> not unpacked (values-v31, color-v31, ...)
//  <id name=..>            -> <item type="id" name=..>
//  <macro name=X>V</macro> -> removed, every @macro/X in the AAR's XML replaced by V
//  <dimen>30%</dimen>      -> <item type="dimen" format="fraction">30%</item>
//  <attr name="android:x" format=".."/> in styleables -> format dropped (framework attr redefined)
//  <attr name="android:x"/> in styleables, x not in the framework -> <attr name="android_x"/>,
//    declared (no format) in values/aapt1_extra.xml: R.styleable.Foo_android_x keeps existing, never set
//  <item> naming a framework attr/resource the framework lacks -> dropped
//  android:x="..": x or a framework resource in the value not in the framework -> attribute dropped
//  duplicate <attr name=".."/> lines in one styleable -> dropped
//  @id/x used before its @+id/x (forward reference) -> values/aapt1_extra.xml declares every @+id
def fixResForAapt1 = { Path resDir, boolean rewrite, Collection<String> dropped ->
    if (resDir == null || !Files.isDirectory(resDir)) return null
    Map<String, String> macros = [:]
    Set<String> declaredIds = new HashSet<>(), plusIds = new TreeSet<>(), extra = new TreeSet<>()
    List<Path> xmls = Files.walk(resDir).withCloseable { st -> st.filter { Files.isRegularFile(it) && it.toString().endsWith('.xml') }.toList() }
    Map<Path, String> changed = [:]
    xmls.each { Path f ->
        boolean isValues = f.parent.fileName.toString().startsWith('values')
        String s = new String(Files.readAllBytes(f), 'UTF-8')
        String o = s
        if (isValues && rewrite) {
            s.findAll(/(?s)<macro name="([^"]+)">(.*?)<\/macro>/) { m -> macros[m[1]] = m[2].trim() }
            s = s.replaceAll(/(?s)\s*<macro name="[^"]+">.*?<\/macro>/, '')
            s = s.replaceAll(/<id(\s)/, '<item type="id"$1').replace('</id>', '</item>')
            s = s.replaceAll(/<dimen name="([^"]+)">\s*([-\d.]+%p?)\s*<\/dimen>/, '<item name="$1" type="dimen" format="fraction">$2</item>')
            s = s.replaceAll(/<attr format="[^"]*" name="(android:[^"]+)"/, '<attr name="$1"')
            s = s.replaceAll(/<attr name="(android:[^"]+)" format="[^"]*"/, '<attr name="$1"')
            s = s.replaceAll(/<attr name="android:([\w.]+)"(\s*\/>)/) { m ->
                if (fwHas('attr', m[1])) return m[0]
                dropped << "attr/${m[1]}".toString(); extra << "<attr name=\"android_${m[1]}\"/>".toString()
                "<attr name=\"android_${m[1]}\"${m[2]}"
            }
            s = s.replaceAll(/(?s)[ \t]*<item\b[^>]*?(?:\/>|>.*?<\/item>)/) { String item ->   // no groups: whole match
                def nm = item =~ /^\s*<item[^>]*\sname="android:([\w.]+)"/
                List<String> miss = (nm.find() && !fwHas('attr', nm.group(1)) ? ["attr/${nm.group(1)}".toString()] : []) + fwMissing(item)
                if (miss) dropped.addAll(miss)
                miss ? '' : item
            }
            s = s.replaceAll(/(?s)<declare-styleable.*?<\/declare-styleable>/) { String block ->
                Set<String> seenAttrs = new HashSet<>()
                block.readLines().findAll { line ->
                    def am = line =~ /<attr name="([^"]+)"\s*\/>/
                    !(am.find() && !seenAttrs.add(am.group(1)))
                }.join('\n')
            }
        } else if (rewrite) {
            s = s.replaceAll(/\s+android:([\w.]+)="([^"]*)"/) { m ->
                List<String> miss = (fwHas('attr', m[1]) ? [] : ["attr/${m[1]}".toString()]) + fwMissing(m[2])
                if (miss) dropped.addAll(miss)
                miss ? '' : m[0]
            }
        }
        if (isValues) {
            s.findAll(/<item type="id" name="([^"]+)"/) { m -> declaredIds << m[1] }
            s.findAll(/<item name="([^"]+)" type="id"/) { m -> declaredIds << m[1] }
        }
        s.findAll(/@\+id\/([\w.]+)/) { m -> plusIds << m[1] }
        if (s != o) changed[f] = s
    }
    if (macros) {
        def expand
        expand = { String text -> text.replaceAll(/@macro\/([\w.]+)/) { m -> macros.containsKey(m[1]) ? expand(macros[m[1]]) : m[0] } }
        xmls.each { Path f ->
            String s = changed[f] ?: new String(Files.readAllBytes(f), 'UTF-8')
            if (s.contains('@macro/')) changed[f] = expand(s)
        }
    }
    changed.each { Path f, String text -> Files.write(f, text.getBytes('UTF-8')) }
    extra.addAll((plusIds - declaredIds).collect { "<item type=\"id\" name=\"${it}\"/>".toString() })
    extra ? '<?xml version="1.0" encoding="utf-8"?>\n<resources>\n' + extra.collect { "    ${it}\n" }.join('') + '</resources>\n' : null
}
def unpackAar = { String g, String a, String v, File aar ->
    Path dir = aarRoot.resolve("${g}/${a}-${v}")
    Path marker = dir.resolve('.unpacked')
    String stamp = "${aar.length()}:${aar.lastModified()}:aapt1-fixups-3:${fwApk}:${Files.size(fwApk)}:${fwApi}"
    if (!Files.exists(marker) || marker.text != stamp) {
        dir.toFile().deleteDir()
        Files.createDirectories(dir)
        Set<String> skipped = new TreeSet<>(), dropped = new TreeSet<>()
        new ZipFile(aar).withCloseable { zf ->
            zf.entries().each { ZipEntry e ->
                if (e.isDirectory()) return
                String n = e.name
                if (n.startsWith('res/') && n.split('/')[1].split('-').any { it ==~ /v\d+/ && (it.substring(1) as int) > fwApi }) {
                    skipped << n.split('/')[1]; return
                }
                if (n == 'classes.jar' || n == 'R.txt' || n == 'AndroidManifest.xml' || n == 'public.txt' ||
                        n.startsWith('res/') || n.startsWith('assets/') || (n.startsWith('libs/') && n.endsWith('.jar'))) {
                    Path out = dir.resolve(n)
                    Files.createDirectories(out.parent)
                    zf.getInputStream(e).withCloseable { Files.copy(it, out, StandardCopyOption.REPLACE_EXISTING) }
                }
            }
        }
        String extra = fixResForAapt1(dir.resolve('res'), true, dropped)
        if (extra) dir.resolve('res/values/aapt1_extra.xml').with { Files.createDirectories(it.parent); it.text = extra }
        dir.resolve('api-fixups.txt').text = (skipped ? "  skipped res/${skipped.join(' ')}\n" : '') + (dropped ? "  dropped android:${dropped.join(' android:')}\n" : '')
        marker.text = stamp
    }
    dir
}
def libInfo = { Path dir ->
    Path mf = dir.resolve('AndroidManifest.xml')
    String pkg = Files.exists(mf) ? ((mf.text =~ /package\s*=\s*"([^"]+)"/).with { it.find() ? it.group(1) : null }) : null
    [package: pkg, res: Files.isDirectory(dir.resolve('res')) ? dir.resolve('res') : null,
     rtxt: Files.exists(dir.resolve('R.txt')) ? dir.resolve('R.txt') : null,
     assets: Files.isDirectory(dir.resolve('assets')) ? dir.resolve('assets') : null, dir: dir]
}
// android.classesOnly: AARs whose classes are used but whose resources clash with androidx's in aapt
Set<String> classesOnly = (props['android.classesOnly'] ?: '').split(/\s+/).findAll { it } as Set
def processAar = { String g, String a, String v, String scope, File aar ->
    Path dir = unpackAar(g, a, v, aar)
    if (Files.exists(dir.resolve('classes.jar'))) addToClasspath(g, a, v, null, scope, dir.resolve('classes.jar').toFile())
    if (Files.isDirectory(dir.resolve('libs'))) dir.resolve('libs').toFile().listFiles().sort().each {
        addToClasspath(g, a, v, 'libs-' + it.name.replace('.jar', ''), scope, it)
    }
    if (!classesOnly.contains("${g}:${a}".toString())) libraries << libInfo(dir)
}
def tryResolve = { String g, String a, String ext, String v ->
    try { system.resolveArtifact(rs, new ArtifactRequest(new DefaultArtifact(g, a, ext, v), repos, null)).artifact.file }
    catch (Exception ignored) { null }
}
List<String> missing = []
Set<Object> replacedMavenArts = new HashSet<>()
order.each { String k ->
    if (skipGa(k)) return
    String v = selected[k]
    def m = mavenArts[k]
    if (m != null) {
        // one copy per module: a version declared in the pom wins; otherwise the higher version
        // wins and the stronger scope (compile) is kept
        // (guava's "9999.0-empty-to-avoid-conflict-with-guava" listenablefuture is an empty jar: never prefer it)
        boolean mavenWins = declaredGas.contains(k) ||
                (!m.version.contains('empty-to-avoid-conflict') && vcmp(m.version, v) >= 0)
        if (mavenWins) {
            if (scopeOf[k] == 'compile' && m.scope in ['test', 'runtime']) m.scope = 'compile'
            return
        }
        replacedMavenArts << m
    }
    def (g, a) = k.split(':')
    def desc = descriptor(k, v)
    if (!desc.exceptions.isEmpty() || tryResolve(g, a, 'pom', v) == null) { missing << "$k:$v (pom)"; return }
    // Kotlin-multiplatform "root" modules (e.g. androidx.compose.ui:ui-text) are POM-only; their
    // -android / -jvm variant is one of their dependencies and is in the graph already.
    if (desc.dependencies.any { it.artifact.groupId == g && it.artifact.artifactId in [a + '-android', a + '-jvm'] }) { pomOnly++; return }
    String first = extHint[k] == 'aar' ? 'aar' : 'jar'
    String second = first == 'aar' ? 'jar' : 'aar'
    File f = tryResolve(g, a, first, v)
    String ext = first
    if (f == null) { f = tryResolve(g, a, second, v); ext = second }
    if (f == null) { missing << "$k:$v"; return }
    if (ext == 'aar') processAar(g, a, v, scopeOf[k], f)
    else addToClasspath(g, a, v, null, scopeOf[k], f)
}
if (missing) throw new IllegalStateException("[android] could not resolve (neither aar nor jar): ${missing}")
log.info("[android] AAR graph: ${order.size()} modules in ${rounds} rounds, ${addedArtifacts.size()} class path entries added, " +
        "${libraries.size()} AARs unpacked, ${pomOnly} POM-only KMP roots skipped (${ms(t2)} ms)")
Files.createDirectories(target.resolve('aar'))
target.resolve('aar/resolved.txt').text = order.collect { k ->
    def m = mavenArts[k]
    String note = skipGa(k) ? '  (kotlin-stdlib: the pom\'s own version)' :
            (m != null && !replacedMavenArts.contains(m)) ? "  (Maven's copy used: ${m.version} ${m.scope})" : ''
    "${k}:${selected[k]} ${scopeOf[k]}${note}"
}.join('\n') + '\n'
List<String> fixups = libraries.collect { it.dir.resolve('api-fixups.txt') }.findAll { Files.exists(it) && it.text }
        .collect { "${aarRoot.relativize(it.parent)}\n${it.text}" }
target.resolve('aar/api-fixups.txt').text = fixups.join('')
log.info("[android] AAR res fitted to API ${fwApi} (${fwApk}): ${fixups.size()} AARs lost dirs/symbols, see target/aar/api-fixups.txt")

// ------------------------------------------------------------------ 3. aapt + R classes
long t3 = System.nanoTime()
Path aaptDir = target.resolve('aapt')
Files.createDirectories(aaptDir)
Path manifest = Paths.get(props['android.manifest'])
Path appRes = Paths.get(props['android.res'])
String appPackage = (manifest.text =~ /package\s*=\s*"([^"]+)"/).with { it.find() ? it.group(1) : null }
// the app's own res is not rewritten; only an overlay declaring its @+id names (forward references)
Path appIds = aaptDir.resolve('app-ids')
String appExtra = fixResForAapt1(appRes, false, [])
if (appExtra) {
    Path f = appIds.resolve('values/aapt1_extra.xml'); Files.createDirectories(f.parent)
    if (!Files.exists(f) || f.text != appExtra) f.text = appExtra
} else appIds.toFile().deleteDir()
List<Path> resDirs = ([appRes, appIds] + libraries.collect { it.res }).findAll { it != null && Files.isDirectory(it) }
List<Path> assetDirs = ([props['android.assets'] ? Paths.get(props['android.assets']) : null] + libraries.collect { it.assets })
        .findAll { it != null && Files.isDirectory(it) }
Path apk = aaptDir.resolve('resources.ap_')
Path rSrc = aaptDir.resolve('r-src')
Path rClasses = aaptDir.resolve('r-classes')
Path stampFile = aaptDir.resolve('stamp')
// cheap up-to-date check: all input paths + newest mtime
long newest = ([manifest, fwApk] + resDirs + assetDirs).collect { Path p ->
    Files.isDirectory(p) ? Files.walk(p).withCloseable { s -> s.mapToLong { Files.getLastModifiedTime(it).toMillis() }.max().orElse(0L) }
                         : Files.getLastModifiedTime(p).toMillis()
}.max()
String stamp = "${props['android.extraRPackages']}|${resDirs}|${assetDirs}|${libraries.collect { it.package }}|${newest}|${Files.getLastModifiedTime(base.resolve('src/build/android.groovy')).toMillis()}"
if (Files.exists(stampFile) && stampFile.text == stamp && Files.exists(apk) && Files.isDirectory(rClasses)) {
    log.info("[android] aapt: up to date")
} else {
    rSrc.toFile().deleteDir(); rClasses.toFile().deleteDir()
    Files.createDirectories(rSrc); Files.createDirectories(rClasses)
    List<String> cmd = [aapt, 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
                        '-M', manifest.toString(), '-I', fwApk.toString(), '-F', apk.toString(),
                        '-J', rSrc.toString(), '--output-text-symbols', aaptDir.toString()]
    resDirs.each { cmd += ['-S', it.toString()] }
    assetDirs.each { cmd += ['-A', it.toString()] }
    def proc = new ProcessBuilder(cmd).redirectErrorStream(true).start()
    String out = proc.inputStream.text
    int rc = proc.waitFor()
    aaptDir.resolve('aapt.log').text = cmd.join(' ') + '\n' + out
    if (rc != 0) {
        log.error(out.readLines().take(60).join('\n'))
        throw new IllegalStateException("[android] aapt failed (exit ${rc}), see ${aaptDir.resolve('aapt.log')}")
    }
    long tAapt = ms(t3)

    // merged symbol table with the final ids
    Map<String, String> symbols = [:]   // "type name" -> "int 0x7f.." or "int[] {..}"
    aaptDir.resolve('R.txt').eachLine { String l ->
        def m = l =~ /^(int(?:\[\])?) (\w+) (\w+) (.*)$/
        if (m.matches()) symbols["${m.group(2)} ${m.group(3)}".toString()] = "${m.group(1)}|${m.group(4)}".toString()
    }
    // library R classes: the library's own symbols (its R.txt), values from the app's table
    Map<String, Map<String, Map<String, String>>> perPackage = [:].withDefault { [:].withDefault { new TreeMap<String, String>() } }
    libraries.each { lib ->
        if (lib.package == null || lib.rtxt == null || lib.package == appPackage) return
        lib.rtxt.eachLine { String l ->
            def m = l =~ /^(int(?:\[\])?) (\w+) (\w+) .*$/
            if (m.matches()) perPackage[lib.package][m.group(2)][m.group(3)] = m.group(1)
        }
    }
    List<String> missingSyms = []
    perPackage.each { String pkg, Map<String, Map<String, String>> types ->
        StringBuilder sb = new StringBuilder("package ${pkg};\n\npublic final class R {\n")
        types.each { String type, Map<String, String> names ->
            sb.append("  public static final class ${type} {\n")
            names.each { String n, String libKind ->
                String v = symbols["${type} ${n}".toString()]
                if (v == null) {   // symbol of an older dependency version, or only defined in a skipped -v30+ dir
                    missingSyms << "${pkg} ${type} ${n}".toString()
                    v = libKind == 'int[]' ? 'int[]|{ }' : 'int|0'
                }
                def (kind, value) = v.split('\\|', 2)
                if (kind == 'int[]') sb.append("    public static final int[] ${n} = ${value};\n")
                else sb.append("    public static final int ${n} = ${value};\n")
            }
            sb.append("  }\n")
        }
        sb.append("}\n")
        Path f = rSrc.resolve(pkg.replace('.', '/') + '/R.java')
        Files.createDirectories(f.parent)
        f.text = sb.toString()
    }
    // packages whose R the code imports besides the app's own: a copy of the app's R each
    String appR = rSrc.resolve(appPackage.replace('.', '/') + '/R.java').text
    (props['android.extraRPackages'] ?: '').split(/\s+/).findAll { it && it != appPackage && !perPackage.containsKey(it) }.each { String pkg ->
        Path f = rSrc.resolve(pkg.replace('.', '/') + '/R.java')
        Files.createDirectories(f.parent)
        f.text = appR.replaceFirst(/package [\w.]+;/, "package ${pkg};")
    }
    List<File> javaFiles = []
    Files.walk(rSrc).withCloseable { s -> s.filter { it.toString().endsWith('.java') }.forEach { javaFiles << it.toFile() } }
    def javac = ToolProvider.systemJavaCompiler
    def fm = javac.getStandardFileManager(null, null, null)
    def ok = javac.getTask(null, fm, null, ['-d', rClasses.toString(), '--release', '17', '-nowarn', '-proc:none',
                                            '-encoding', 'UTF-8', '-implicit:none'], null,
            fm.getJavaFileObjectsFromFiles(javaFiles)).call()
    fm.close()
    if (!ok) throw new IllegalStateException('[android] compiling R classes failed')
    aaptDir.resolve('missing-symbols.txt').text = missingSyms.collect { it + '\n' }.join('')
    stampFile.text = stamp
    log.info("[android] aapt: ${resDirs.size()} res dirs, ${assetDirs.size()} asset dirs, R for ${appPackage} + ${perPackage.size()} library packages " +
            "(${missingSyms.size()} library symbols not in the app table -> 0, see missing-symbols.txt), aapt ${tAapt} ms, total ${ms(t3)} ms")
}
addToClasspath('android.generated', 'r-classes', '0', null, 'compile', rClasses.toFile())
project.setResolvedArtifacts(new LinkedHashSet<>(project.artifacts.findAll { !replacedMavenArts.contains(it) } + addedArtifacts))

// Robolectric build-system API (what AGP writes for includeAndroidResources = true)
Path genTestRes = target.resolve('generated-test-resources/android')
Path cfg = genTestRes.resolve('com/android/tools/test_config.properties')
Files.createDirectories(cfg.parent)
def p = new Properties()
p['android_merged_manifest'] = manifest.toString()
p['android_resource_apk'] = apk.toString()
p['android_custom_package'] = appPackage
String cfgText = new StringWriter().with { w -> p.store(w, null); w.toString().readLines().findAll { !it.startsWith('#') }.sort().join('\n') + '\n' }
if (!Files.exists(cfg) || cfg.text != cfgText) cfg.text = cfgText
if (!project.testResources.any { it.directory == genTestRes.toString() }) {
    project.addTestResource(new Resource(directory: genTestRes.toString()))
}
log.info("[android] done in ${ms(tStart)} ms")
