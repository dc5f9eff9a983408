// Stand-in for Minecraft's net.minecraft.recipe.RecipeEntry (class_8786): a recipe with its id (the mod only
// keeps these in lists).
package net.minecraft;

public record class_8786<T>(class_2960 id, T value) {
}
