// Stand-in for the game's resource ids (the game is the host and is not rebuilt): only what the engine calls.
package net.minecraft.resources

import net.minecraft.core.Registry

class ResourceLocationException(message: String) : RuntimeException(message)

class ResourceLocation private constructor(val namespace: String, val path: String) {
    override fun toString() = "$namespace:$path"
    override fun equals(other: Any?) = other is ResourceLocation && other.namespace == namespace && other.path == path
    override fun hashCode() = toString().hashCode()

    companion object {
        private val NAMESPACE = Regex("[a-z0-9_.-]+")
        private val PATH = Regex("[a-z0-9_./-]+")

        @JvmStatic
        fun fromNamespaceAndPath(namespace: String, path: String): ResourceLocation {
            if (!NAMESPACE.matches(namespace) || !PATH.matches(path)) throw ResourceLocationException("Non [a-z0-9_.-] character in $namespace:$path")
            return ResourceLocation(namespace, path)
        }

        /** "stone" means "minecraft:stone". */
        @JvmStatic
        fun parse(id: String): ResourceLocation =
            if (':' in id) fromNamespaceAndPath(id.substringBefore(':'), id.substringAfter(':'))
            else fromNamespaceAndPath("minecraft", id)
    }
}

class ResourceKey<T> private constructor(val registry: ResourceLocation, private val location: ResourceLocation) {
    fun location() = location
    override fun toString() = "ResourceKey[$registry / $location]"
    override fun equals(other: Any?) = other is ResourceKey<*> && other.registry == registry && other.location == location
    override fun hashCode() = 31 * registry.hashCode() + location.hashCode()

    companion object {
        private val ROOT = ResourceLocation.parse("root")

        // Each call here makes a new key, equal to others only through equals; the game interns
        // its keys, so equal keys are the same object.
        @JvmStatic
        fun <T> create(registryKey: ResourceKey<out Registry<T>>, location: ResourceLocation) = ResourceKey<T>(registryKey.location, location)

        @JvmStatic
        fun <T> createRegistryKey(location: ResourceLocation) = ResourceKey<Registry<T>>(ROOT, location)
    }
}
