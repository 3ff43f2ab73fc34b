package com.dortavik.common.service;

import org.drools.KnowledgeBase;
import org.drools.KnowledgeBaseFactory;
import org.drools.builder.KnowledgeBuilder;
import org.drools.builder.KnowledgeBuilderFactory;
import org.drools.builder.ResourceType;
import org.drools.io.ResourceFactory;
import org.springframework.stereotype.Service;

/**
 * Stand-in for the maker's shared library (not available here); see README. Builds a Drools
 * knowledge base from a rule file on the classpath.
 */
@Service
public class RulesService {

  public KnowledgeBase readKnowledgeBase(String classpathDrl) {
    KnowledgeBuilder knowledgeBuilder = KnowledgeBuilderFactory.newKnowledgeBuilder();
    knowledgeBuilder.add(ResourceFactory.newClassPathResource(classpathDrl), ResourceType.DRL);
    if (knowledgeBuilder.hasErrors()) {
      throw new IllegalStateException(
          "Rules in " + classpathDrl + " do not build: " + knowledgeBuilder.getErrors());
    }
    KnowledgeBase knowledgeBase = KnowledgeBaseFactory.newKnowledgeBase();
    knowledgeBase.addKnowledgePackages(knowledgeBuilder.getKnowledgePackages());
    return knowledgeBase;
  }
}
